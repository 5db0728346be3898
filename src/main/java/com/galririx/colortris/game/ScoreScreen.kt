/*
 * Lists the stored ranking inside the shared frame, numbered from 1, with a placeholder line when
 * there is nothing yet and a close button that hands control back to the caller.
 */
package com.galririx.colortris.game

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The stored top scores, in the order given. It is drawn over the current screen, so its opaque
 * frame fills the screen.
 */
@Composable
fun ScoreScreen(
    onClose: () -> Unit,
    scores: List<ScoreEntry>
) {
    ScreenFrame("PUNTUACIONES") {
        // With no entries, only the placeholder and the close button appear.
        if (scores.isEmpty()) {
            Text("Aún no hay puntuaciones", color = Color.White, fontSize = 16.sp)
        }
        // index is zero-based, so the first entry reads like "1. Luis - 300".
        scores.forEachIndexed { index, entry ->
            Text("${index + 1}. ${entry.name} - ${entry.score}", color = Color.White, fontSize = 16.sp)
        }
        Button(onClick = onClose) {
            Text("Cerrar", fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }
}

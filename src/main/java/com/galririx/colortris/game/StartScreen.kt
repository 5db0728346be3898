/*
 * First menu: two full-width buttons in the shared frame. Each one only calls back to the parent,
 * which decides what playing and the options open.
 */
package com.galririx.colortris.game

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * First screen: the title and the two ways on, playing or the options menu.
 */
@Composable
fun StartScreen(
    onStart: () -> Unit,
    onOptions: () -> Unit
) {
    ScreenFrame("COLORTRIS") {
        // fillMaxWidth spans the frame's column, which is 80% of the screen, so both buttons line
        // up at the same width.
        Button(onClick = onStart, modifier = Modifier.fillMaxWidth()) {
            Text("Jugar", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        Button(onClick = onOptions, modifier = Modifier.fillMaxWidth()) {
            Text("Opciones", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
    }
}

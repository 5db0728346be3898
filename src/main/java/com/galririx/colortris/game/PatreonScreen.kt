/*
 * Support screen with a short invitation, a button that hands the url to the system as a view
 * intent, and a back arrow. The url comes from the caller, so the screen opens whatever link it is
 * given.
 */
package com.galririx.colortris.game

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

/**
 * Invites support and opens the given url in whatever app views it.
 */
@Composable
fun PatreonScreen(
    url: String,
    onBack: () -> Unit
) {
    // Read during composition because the click lambda runs later, outside any composable, where
    // LocalContext cannot be read.
    val context = LocalContext.current

    ScreenFrame("PATREON") {
        Text(
            text = "Si te gusta el juego, apóyanos en Patreon.",
            color = Color.White,
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
        // ACTION_VIEW with the parsed url as data lets the platform choose which app opens it.
        Button(onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }) {
            Text("Apoyar", fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        NavigationArrow(ArrowDirection.LEFT, onClick = onBack)
    }
}

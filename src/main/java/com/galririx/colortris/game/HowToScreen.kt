/*
 * Shows a static help screen over a dark three-color vertical gradient. A centered column holds a
 * bold title above a scrolling block of game rules, and a home icon pinned to the bottom center
 * triggers the caller's back action. The only state is the scroll position kept by
 * rememberScrollState, and the caller decides what leaving the screen does.
 */
package com.galririx.colortris.game

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galririx.colortris.R

/**
 * Only renders the screen; navigation is handed to onBack, which runs once per tap on the home
 * icon.
 */
@Composable
fun HowToScreen(
    onBack: () -> Unit
) {
    // The root Box fills the screen and centers the column, while the back button is a second
    // child aligned on its own to the bottom center.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xFF1A1A2E),
                        Color(0xFF16213E),
                        Color(0xFF0F3460)
                    )
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        // Contenido principal
        Column(
            modifier = Modifier
                .fillMaxWidth(0.8f)
                .padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Título en la parte superior
            Text(
                text = "HOW TO",
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp)
            )

            // Contenido scrolleable - ocupa la mayor parte del espacio
            Text(
                text = buildString {
                    // The whole rule text is one string built on each composition. weight(1f)
                    // gives it the height left under the title, and verticalScroll lets longer
                    // text scroll inside that space instead of pushing the layout.
                    appendLine("🎮 CÓMO JUGAR")
                    // An argument-free appendLine adds only a newline, which leaves a blank line
                    // between sections.
                    appendLine()
                    appendLine("OBJETIVO:")
                    appendLine("Forma segmentos de 5 o más bloques consecutivos del mismo color en líneas horizontales para eliminarlos.")
                    appendLine()
                    appendLine("CONTROLES:")
                    appendLine("• Toca los lados de la pantalla para mover las piezas")
                    appendLine("• Toca en cualquier parte del tablero para rotar las piezas")
                    appendLine()
                    appendLine("PUNTUACIÓN:")
                    // These point values are literals typed into the text, so the screen shows
                    // exactly what is written here.
                    appendLine("• Segmento de color eliminado = 10 puntos")
                    appendLine("• Explosión TNT = 50 puntos")
                    appendLine()
                    appendLine("NIVELES:")
                    appendLine("Cada 500 puntos subes de nivel.")
                    appendLine()
                    appendLine("GAME OVER:")
                    appendLine("El juego termina cuando las piezas llegan hasta arriba.")
                    appendLine()
                    appendLine("¡Diviértete jugando ColorTris!")
                },
                color = Color.White,
                fontSize = 11.sp,
                textAlign = TextAlign.Left,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 8.dp)
            )


        }
        // Botón de volver en la parte inferior central
        Box(modifier = Modifier.fillMaxSize(0.1f).align(Alignment.BottomCenter),contentAlignment = Alignment.TopStart) {
            // The wrapping Box takes a tenth of the parent's width and height, and IconButton
            // supplies the touch target and ripple inside it.
            IconButton(onClick = { onBack() }) {
                // The drawable comes from the app resources, and the Spanish contentDescription is
                // what screen readers announce for the button.
                Image(
                    painter = painterResource(id = R.drawable.icon_home),
                    contentDescription = "Volver al menú"
                )
            }
        }
    }
}

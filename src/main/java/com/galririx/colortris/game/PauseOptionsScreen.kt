/*
 * Draws a full-screen pause menu on a dark vertical gradient, with a title and four chips that
 * each pass a tap on to one of the caller's callbacks. The screen holds no game state and keeps
 * only its scroll position. Resuming, leaving, and opening the music or how-to-play screens are
 * all done by the caller, which also decides when this screen stops being shown. The chips are
 * stacked from the top inside a scrollable column, so they stay reachable when the screen is too
 * short to show them all.
 */
package com.galririx.colortris.game

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Timeline
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each callback is called with no arguments, once per tap on its chip, and never while the screen
 * is being composed.
 */
@Composable
fun PauseOptionsScreen(
    onContinue: () -> Unit,
    onExit: () -> Unit,
    onShowMusicOptions: () -> Unit,
    onShowHowTo: () -> Unit
) {
    // The Box fills the screen and centres the column, so a menu shorter than the screen sits in
    // the middle. The gradient runs from the first colour at the top to the last at the bottom.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFF1A1A2E),
                        Color(0xFF16213E),
                        Color(0xFF0F3460)
                    )
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        // verticalScroll lets the column be as tall as its content, so Arrangement.Top and the Box
        // centring decide where the menu appears. The remembered scroll state keeps the scroll
        // position across recompositions.
        Column(
            // se achica al 80% del ancho
            modifier = Modifier
                .fillMaxWidth(0.80f)
                .padding(10.dp)
                .verticalScroll(rememberScrollState()),
            // distribuye verticalmente desde arriba
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The explicit fontSize and fontWeight replace the values from titleMedium, so only
            // the theme's other text attributes still apply.
            Text(
                text = "PAUSA",
                style = MaterialTheme.typography.titleMedium,
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 1.dp)
            )

            // Each full-width chip has only 1dp of vertical padding, which keeps the stack tight.
            // The 42dp icon size is set explicitly through the icon's modifier.
            AssistChip(
                onClick = { onShowHowTo() },
                label = {
                    Text(
                        text = "Cómo jugar",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                },
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.Timeline,
                        contentDescription = null,
                        modifier = Modifier.size(42.dp)
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 1.dp)
            )
            // This chip is built the same way as the one above and only calls onShowMusicOptions.
            AssistChip(
                onClick = { onShowMusicOptions() },
                label = {
                    Text(
                        text = "Opciones de Música",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                },
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.MusicNote,
                        contentDescription = null,
                        modifier = Modifier.size(42.dp)
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 1.dp)
            )

            // Tapping only calls onContinue, and the caller does the actual resuming.
            AssistChip(
                onClick = { onContinue() },
                label = {
                    Text(
                        text = "Continuar",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                },
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.PlayArrow,
                        contentDescription = null,
                        modifier = Modifier.size(42.dp)
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 1.dp)
            )

            // This chip takes 70% of the column width and uses a 22dp icon, so it is narrower than
            // the three above. It is centred because the column aligns its children horizontally
            // to the centre.
            AssistChip(
                onClick = { onExit() },
                label = {
                    Text(
                        text = "Salir al Menú",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                },
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.Home,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp)
                    )
                },
                modifier = Modifier
                    .fillMaxWidth(0.70f)
                    .padding(horizontal = 0.dp, vertical = 1.dp)
            )
        }
    }
}

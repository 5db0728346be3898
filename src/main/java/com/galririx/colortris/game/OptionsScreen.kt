/*
 * Draws a full-screen options menu as a scrollable column of chips over a dark gradient, and turns
 * each tap into a call to one of the callbacks passed in by the caller. The screen has no game or
 * navigation logic of its own, and no tap changes any state held here. Showing the how-to, music,
 * score, info or Patreon views, returning, and exiting are all handled by the caller. Only the
 * return chip makes two calls: it resumes the game and then navigates back, so the caller's
 * callbacks must work in that order.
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Timeline
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Options menu in which each chip triggers one callback, in this order: how-to, music, score,
 * info, Patreon, resume and back, exit.
 */
@Composable
fun OptionsScreen(
    onBack: () -> Unit,
    onShowInfo: () -> Unit,
    musicManager: MusicManager,
    onExit: () -> Unit,
    onShowPatreon: () -> Unit,
    onShowScore: () -> Unit,
    onPauseGame: () -> Unit, // Recibir onPauseGame
    onResumeGame: () -> Unit, // Recibir onResumeGame
    isPaused: Boolean, // Recibir estado de pausa del juego
    isGameRunning: MutableState<Boolean>,
    onShowMusicOptions: () -> Unit, // Recibir la función para mostrar música
    onShowHowTo: () -> Unit={}

) {
    var musicEnabledState by remember {
        mutableStateOf(musicManager.isMusicEnabled.value)
    }

    // The outer Box fills the whole screen and paints a vertical gradient that runs top to bottom
    // through the three listed colors in order. Alignment.Center centers the column when its
    // content is shorter than the screen.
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
        // The width fraction is applied before the padding, so the 10dp padding is taken from
        // inside the 80% strip. verticalScroll lets every chip stay reachable on a short or
        // landscape screen, where seven chips at about 42dp icon height each plus the title may
        // not fit. Arrangement.Top stacks them from the top of the column.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.8f)
                .padding(10.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The bottom padding is only 1dp, which matches the 1dp vertical padding on each chip
            // and keeps the title and chips tightly packed.
            Text(
                text = "OPCIONES",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 1.dp),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium
            )
            // onShowHowTo defaults to an empty lambda, so a caller that omits it still gets this
            // chip, but tapping it does nothing. The chip fills the column width, and its icon is
            // forced to 42dp. contentDescription is null, so accessibility services read only the
            // label text.
            AssistChip(
                onClick = { onShowHowTo() }, // Llamar a la función de acción
                label = {
                    Text(
                        text = "Cómo jugar",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 1.dp),
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.Timeline,
                        contentDescription = null,
                        modifier = Modifier.size(42.dp)
                    )
                }
            )
            // Opening the music options is left entirely to the caller. The chip does not touch
            // musicManager.
            AssistChip(
                onClick = { onShowMusicOptions() }, // Llamar a la función de acción
                label = {
                    Text(
                        text = "Opciones de Música",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 1.dp),
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.MusicNote,
                        contentDescription = null,
                        modifier = Modifier.size(42.dp)
                    )
                }
            )
            // Same layout as the other full-width chips. The only difference is the callback and
            // the star icon.
            AssistChip(
                onClick = { onShowScore() }, // Llamar a la función de acción
                label = {
                    Text(
                        text = "Puntuaciones",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 1.dp),
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.Star,
                        contentDescription = null,
                        modifier = Modifier.size(42.dp)
                    )
                }
            )
            // The tap goes straight to onShowInfo with no arguments, so the caller decides what
            // info is shown.
            AssistChip(
                onClick = { onShowInfo() }, // Llamar a la función de acción
                label = {
                    Text(
                        text = "Info",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 1.dp),
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.Info,
                        contentDescription = null,
                        modifier = Modifier.size(42.dp)
                    )
                }
            )
            // Only onShowPatreon is called here. Any link opening or navigation happens in the
            // caller.
            AssistChip(
                onClick = { onShowPatreon() }, // Llamar a la función de acción
                label = {
                    Text(
                        text = "Patreon",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 1.dp),
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.Favorite,
                        contentDescription = null,
                        modifier = Modifier.size(42.dp)
                    )
                }
            )

            // This is the only chip that chains two callbacks. onResumeGame runs first while this
            // screen is still composed, then onBack runs, so by the time navigation starts the
            // resume has already been requested. If the callbacks are swapped, onBack runs before
            // the game is resumed.
            AssistChip(
                onClick = {
                    onResumeGame() // Reanudar el juego
                    onBack() // Luego llamar a onBack para navegar de regreso
                },
                label = {
                    Text(
                        text = "Volver",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 1.dp),
                leadingIcon = {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null,
                        modifier = Modifier.size(42.dp)
                    )
                }
            )

            // The exit chip is narrower on purpose. It takes 70% of the column, which is itself
            // 80% of the screen, so it ends up 0.7 × 0.8 = 56% of the screen width. Its icon is
            // 22dp instead of 42dp. horizontalAlignment keeps it centered under the wider chips.
            AssistChip(
                onClick = { onExit() }, // Llamar a la función de acción
                label = {
                    Text(
                        text = "Salir",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                },
                modifier = Modifier
                    .fillMaxWidth(0.7f) // Hacemos que ocupe el 70% del ancho disponible
                    .padding(vertical = 1.dp),
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.Home,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp)
                    )
                }
            )
        }
    }
}

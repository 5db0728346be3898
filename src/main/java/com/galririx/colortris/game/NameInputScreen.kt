/*
 * Shows the end-of-game screen, which displays the final score and asks for a player name before
 * play continues. The only state is the typed name, held inside NameInputScreen. The caller learns
 * the outcome only through the two callbacks: onSaveScore receives a name, and onSkip receives
 * nothing. Saving can start from the keyboard's Done action or from the save button, and both hide
 * the soft keyboard before calling back. The preview draws the screen with a fixed score and
 * callbacks that do nothing.
 */
package com.galririx.colortris.game

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Composes the whole screen and sends each user action to a callback. Any edit that would make the
 * name longer than 15 characters is dropped whole, not cut short. For example, pasting 3
 * characters into a 14-character name would give 17, so the field keeps the old 14. Names are
 * passed on as typed, with no trimming.
 */
@Composable
fun NameInputScreen(
    score: Int,
    onSaveScore: (String) -> Unit,
    onSkip: () -> Unit
) {
    // remember keeps the name across recompositions only. The name starts empty again whenever
    // this composable leaves and re-enters composition, or is recreated after a configuration
    // change.
    var playerName by remember { mutableStateOf("") }
    // The controller can be null when no soft keyboard controller is available, which is why every
    // use below goes through a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current

    // The card takes 85% of the width and 90% of the height and is pinned to the top center. Its
    // top padding comes after the size modifiers, so the 24dp is taken out of that 90% rather than
    // added below it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFF1a1a2e),
                        Color(0xFF16213e),
                        Color(0xFF0f3460)
                    )
                )
            )
    ) {
        // Card principal
        Card(
            modifier = Modifier
                .fillMaxWidth(0.85f)
                .fillMaxHeight(0.9f)
                .align(Alignment.TopCenter)
                .padding(top = 24.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color(0xFF2A2A3E).copy(alpha = 0.95f)
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
        ) {
            // The card has a fixed share of the screen height, so scrolling keeps the buttons
            // reachable when the keyboard or a short screen leaves less room. The padding sits
            // before the scroll modifier, so it stays fixed while the content scrolls inside it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp)
                    .verticalScroll(rememberScrollState()), // <- Scroll aquí
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Título
                Text(
                    text = "¡SCORE!",
                    color = Color(0xFFFFD700),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )

                // Puntuación
                Text(
                    text = "Puntuación: $score",
                    color = Color(0xFF00FF88),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )

                // Input de nombre (máximo 15 caracteres)
                OutlinedTextField(
                    value = playerName,
                    onValueChange = {
                        if (it.length <= 15) playerName = it
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Tu nombre") },
                    placeholder = { Text("Máx. 15 caracteres") },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = {
                        keyboardController?.hide()
                        if (playerName.isNotBlank()) onSaveScore(playerName)
                    }),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        cursorColor = Color(0xFF00FF88),
                        focusedBorderColor = Color(0xFF00FF88),
                        unfocusedBorderColor = Color.Gray
                    )
                )

                // Botones alineados arriba
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Botón Omitir
                    Button(
                        onClick = onSkip,
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Gray.copy(alpha = 0.7f)
                        )
                    ) {
                        // Skipping calls onSkip directly. It does not hide the keyboard, and any
                        // typed name is discarded.
                        Text("Jugar - Omitir", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    }

                    // Botón Guardar
                    Button(
                        onClick = {
                            keyboardController?.hide()
                            onSaveScore(playerName.ifBlank { "Anónimo" })
                        },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFF00FF88)
                        )
                    ) {
                        // Unlike the Done action, which ignores a blank name, this button always
                        // saves. An empty or whitespace-only name is replaced with "Anónimo". For
                        // example, "   " is saved as "Anónimo", while " Ana" keeps its leading
                        // space.
                        Text("Guardar - Jugar", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/**
 * The preview background uses the same color as the first stop of the screen's gradient, so the
 * area around the card matches the real screen.
 */
@Preview(showBackground = true, backgroundColor = 0xFF1a1a2e)
@Composable
fun NameInputScreenPreview() {
    // With score 12500, the score line reads "Puntuación: 12500". Both callbacks are empty, so
    // pressing either button in the preview changes nothing.
    NameInputScreen(
        score = 12500,
        onSaveScore = {},
        onSkip = {}
    )
}

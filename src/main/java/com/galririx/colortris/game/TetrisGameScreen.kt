/*
 * Runs a block-stacking game as one Compose screen whose visible content is chosen by a GameState
 * value held in TetrisGameScreen. TetrisGameScreen owns the shared state (board, music and score
 * managers, pause and running flags, navigation context) and passes it and callbacks into
 * GamePlayScreen, the menus and the overlays. GamePlayScreen runs a coroutine loop that moves the
 * current piece down on a level-based timer, and it reports game over through a callback. The
 * TetrisBoard composable draws the board's fixed cells, the level watermark and the falling piece,
 * and rotates the piece on tap. Score overlays are drawn on top of whichever state is active.
 */
package com.galririx.colortris.game

import android.app.Activity
import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galririx.colortris.R
import kotlinx.coroutines.delay
import kotlin.math.max

@Composable
fun TetrisGameScreen(
    manager: MusicManager? = null,
    onExitGame: () -> Unit
) {
    // Obtener el contexto del composable
    val context = LocalContext.current
    
    // The caller's manager is used when one is given; otherwise one is created once and kept
    // across recompositions.
    val musicManager = manager ?: remember { MusicManager(context) }
    // Drives the `when` below; each callback changes this value to move between screens.
    val gameState = remember { mutableStateOf(GameState.START) }
    // Records which menu opened a sub-screen so its Back goes to the right place. It is set to
    // MAIN_MENU or PAUSE_MENU just before INFO, PATREON, MUSIC_OPTIONS or HOW_TO is entered.
    val navigationContext = remember { mutableStateOf(NavigationContext.MAIN_MENU) }
    // Read by the game loop and the music effect. true stops the piece from falling and pauses
    // music.
    val isGamePaused = remember { mutableStateOf(false) }
    // Passed as a MutableState so GamePlayScreen can stop the loop itself. The loop runs only
    // while this is true.
    val isGameRunning = remember { mutableStateOf(true) }
    // A 15 by 15 board, remembered so the grid and score survive recomposition and state changes.
    val board = remember { TetrisBoard(15, 15, musicManager) }
    val scoreManager = remember { ScoreManager(context) }
    val showScores = remember { mutableStateOf(false) }
    val showNameInput = remember { mutableStateOf(false) }
    // Holds the score being offered for name entry. It is reset to 0 when that dialog is saved or
    // skipped.
    val currentScore = remember { mutableStateOf(0) }

    // Reproducción de música - siempre en el composable principal
    LaunchedEffect(Unit) {
        // Iniciar la música solo si está permitida
        if (musicManager.isMusicEnabled.value) {
            // Runs once when the screen first enters composition and does not run again on
            // recomposition.
            musicManager.startMusic()
        }
    }
    
    // Pausar/reanudar música basado en el estado del juego
    LaunchedEffect(isGamePaused.value) {
        // Re-runs each time the pause flag flips. On the first run the flag is false, so
        // resumeMusic is also called then if music is enabled.
        if (isGamePaused.value) {
            musicManager.pauseMusic()
        } else if (musicManager.isMusicEnabled.value) {
            // Resuming checks the enabled flag, but pausing does not, so the player's music
            // setting is kept.
            musicManager.resumeMusic()
        }
    }

    // Solo liberamos recursos cuando el composable se destruye completamente
    DisposableEffect(Unit) {
        // The release runs only when manager is null, the default, which is the case where
        // remember created the instance.
        GameScreenDisposableEffect(manager, musicManager)
    }

    // Contenido principal del juego
    when (gameState.value) {
        // Starting a game resets the board before the state changes, so GamePlayScreen never sees
        // a stale board.
        GameState.START -> StartScreen(
            onStart = {
                board.newGame()
                gameState.value = GameState.PLAYING
            },
            onOptions = { gameState.value = GameState.MAIN_OPTIONS }
        )

        // Opening options from play sets pause and running together, pauses music and marks the
        // pause menu as the origin before it switches state.
        GameState.PLAYING -> GamePlayScreen(
            board = board,
            onGameOver = { gameState.value = GameState.GAME_OVER },
            onShowOptions = {
                isGamePaused.value = true
                isGameRunning.value = false
                musicManager.pauseMusic()
                navigationContext.value = NavigationContext.PAUSE_MENU
                gameState.value = GameState.PAUSE_OPTIONS
            },
            musicManager = musicManager,
            onPauseGame = { isGamePaused.value = true },
            onResumeGame = { isGamePaused.value = false },
            isGamePaused = isGamePaused.value,
            isGameRunning = isGameRunning
        )

        GameState.GAME_OVER -> {
            // Runs on every recomposition while in this state, so the fall loop stays stopped even
            // if the flag was set elsewhere.
            isGameRunning.value = false // Asegurar que el juego se detenga
            
            // Keyed on the final score, so the high-score check runs once when this state is
            // entered. When the score qualifies, it saves the score for name entry and opens that
            // overlay.
            LaunchedEffect(board.score.value) {
                if (scoreManager.isHighScore(board.score.value)) {
                    currentScore.value = board.score.value
                    showNameInput.value = true
                }
            }
            // A restart resets the board and both flags before returning to PLAYING. The PLAYING
            // state then starts a new fall loop.
            GameOverScreen(
                onRestart = {
                    board.newGame()
                    isGameRunning.value = true // Reactivar el juego
                    isGamePaused.value = false
                    gameState.value = GameState.PLAYING
                }
            )
        }

        GameState.INFO -> {
            // All four sub-screens use this same mapping. Opened from the pause menu, Back goes to
            // PAUSE_OPTIONS; otherwise it goes to MAIN_OPTIONS.
            val onBack = {
                gameState.value = when (navigationContext.value) {
                    NavigationContext.PAUSE_MENU -> GameState.PAUSE_OPTIONS
                    NavigationContext.MAIN_MENU -> GameState.MAIN_OPTIONS
                }
            }
            InfoScreen(onBack = onBack)
        }
        
        GameState.PATREON -> {
            val onBack = {
                gameState.value = when (navigationContext.value) {
                    NavigationContext.PAUSE_MENU -> GameState.PAUSE_OPTIONS
                    NavigationContext.MAIN_MENU -> GameState.MAIN_OPTIONS
                }
            }
            // Back follows the same navigation-context rule as the information screen.
            PatreonScreen("https://patreon.example/creator", onBack = onBack)
        }
        
        GameState.MUSIC_OPTIONS -> {
            val onBack = {
                gameState.value = when (navigationContext.value) {
                    NavigationContext.PAUSE_MENU -> GameState.PAUSE_OPTIONS
                    NavigationContext.MAIN_MENU -> GameState.MAIN_OPTIONS
                }
            }
            // The shared music manager is passed in, so changes made here affect the same playback
            // used in game.
            MusicOptionsScreen(onBack = onBack, musicManager = musicManager)
        }

        GameState.HOW_TO -> {
            val onBack = {
                gameState.value = when (navigationContext.value) {
                    NavigationContext.PAUSE_MENU -> GameState.PAUSE_OPTIONS
                    NavigationContext.MAIN_MENU -> GameState.MAIN_OPTIONS
                }
            }
            // Back follows the same navigation-context rule as the other sub-screens.
            HowToScreen(onBack = onBack)
        }

        GameState.MAIN_OPTIONS -> {
            // Reached only from START. Every sub-screen opened here first sets the context to
            // MAIN_MENU. The exit callback stops music and then finishes every activity in the
            // task; if the context is not an Activity, only the music stops.
            OptionsScreen(
                onBack = { gameState.value = GameState.START },
                onShowInfo = {
                    navigationContext.value = NavigationContext.MAIN_MENU
                    gameState.value = GameState.INFO
                },
                onExit = { 
                    musicManager.stopMusic()
                    (context as? Activity)?.finishAffinity()
                },
                onShowPatreon = {
                    navigationContext.value = NavigationContext.MAIN_MENU
                    gameState.value = GameState.PATREON
                },
                onShowScore = { showScores.value = true },
                musicManager = musicManager,
                onPauseGame = { isGamePaused.value = true },
                onResumeGame = { isGamePaused.value = false },
                isPaused = isGamePaused.value,
                isGameRunning = isGameRunning,
                onShowMusicOptions = {
                    navigationContext.value = NavigationContext.MAIN_MENU
                    gameState.value = GameState.MUSIC_OPTIONS
                },
                onShowHowTo = {
                    navigationContext.value = NavigationContext.MAIN_MENU
                    gameState.value = GameState.HOW_TO
                }
            )
        }

        GameState.PAUSE_OPTIONS -> {
            // Continue clears the pause, sets running again and calls resumeMusic directly,
            // without checking the enabled flag, before it returns to PLAYING.
            PauseOptionsScreen(
                onContinue = {
                    isGamePaused.value = false
                    isGameRunning.value = true // Reactivar el juego
                    musicManager.resumeMusic()
                    gameState.value = GameState.PLAYING
                },
                onExit = {
                    musicManager.stopMusic()
                    (context as? Activity)?.finishAffinity()
                },
                onShowMusicOptions = {
                    navigationContext.value = NavigationContext.PAUSE_MENU
                    gameState.value = GameState.MUSIC_OPTIONS
                },
                onShowHowTo = {
                    navigationContext.value = NavigationContext.PAUSE_MENU
                    gameState.value = GameState.HOW_TO
                }
            )
        }
    }

    // Mostrar pantallas superpuestas
    if (showScores.value) {
        // Emitted after the state's screen so it draws on top of it. The list is read from the
        // manager each time this recomposes.
        ScoreScreen(
            onClose = { showScores.value = false },
            scores = scoreManager.currentScores()
        )
    }

    if (showNameInput.value) {
        // Save reads currentScore at click time, stores it with the entered name, then hides the
        // overlay and clears the score. Skip only hides the overlay and clears the score.
        NameInputScreen(
            score = currentScore.value,
            onSaveScore = { name ->
                scoreManager.addScore(name, currentScore.value)
                showNameInput.value = false
                currentScore.value = 0
            },
            onSkip = {
                showNameInput.value = false
                currentScore.value = 0
            }
        )
    }
}

/**
 * Runs one game session. One effect turns the board's game-over flag into a sound and a state
 * change, and another moves the piece down on a timer. The Box holds the board, the score and the
 * three control buttons.
 */
@Composable
fun GamePlayScreen(
    board: TetrisBoard,
    onGameOver: () -> Unit,
    onShowOptions: () -> Unit,
    musicManager: MusicManager,
    onPauseGame: () -> Unit,
    onResumeGame: () -> Unit,
    isGamePaused: Boolean,
    isGameRunning: MutableState<Boolean>
) {
    // Created but not used in the code shown here.
    val coroutineScope = rememberCoroutineScope()

    // Velocidad de caída inicial
    val baseGameSpeed = 800L
    // Recomputed each tick from the level. For example, level 1 gives 800 ms, level 5 gives 600
    // ms, and level 14 or above is held at the 150 ms floor.
    val gameSpeed = remember { mutableStateOf(baseGameSpeed) }

    // Posición para la caída suave
    val pieceY = remember { mutableStateOf(0f) }
    // Copies the piece's row at the start of each tick and is the base from which pieceY adds
    // fractions.
    val targetY = remember { mutableStateOf(0) }

    // Detectar el fin del juego
    LaunchedEffect(board.isGameOver.value) {
        // The effect also runs on the first composition, when the flag is false, and does nothing
        // then. Game over stops the loop first, then plays the sound, then switches state.
        if (board.isGameOver.value) {
            isGameRunning.value = false // Detener el estado del juego
            musicManager.playSound(R.raw.gameover)
            onGameOver()
        }
    }
    
    // Bucle que mueve la pieza automáticamente hacia abajo
    LaunchedEffect(isGameRunning.value, isGamePaused) {
        // A change to either key cancels this coroutine and starts a new one, so a pause or resume
        // stops any step delay still waiting. The condition is checked only between iterations.
        while (isGameRunning.value && !board.isGameOver.value) {
            // While paused, the loop wakes every 100 ms to re-check the running and game-over
            // flags.
            if (isGamePaused) {
                // Si está pausado, esperar sin mover la pieza
                delay(100)
            } else {
                // Ajustar velocidad según nivel
                gameSpeed.value = max(150L, baseGameSpeed - ((board.level.value - 1) * 50L))

                // Calcular posición objetivo
                val piece = board.currentPiece.value
                // With no current piece, the loop polls every 50 ms instead of advancing.
                if (piece != null) {
                    // The board's real row. pieceY is built from this, not from its own last
                    // value.
                    targetY.value = piece.y

                    // Mover la pieza suavemente hacia abajo
                    val steps = 8
                    // Integer division. 800 / 8 gives 100 ms per step; 150 / 8 gives 18 ms, so a
                    // full tick can be slightly shorter than gameSpeed.
                    val stepDelay = gameSpeed.value / steps

                    for (i in 0 until steps) {
                        // Sets pieceY to row + 0, 0.125, ... up to 0.875. The canvas truncates
                        // pieceY with toInt, so the piece is drawn at row piece.y for all eight
                        // steps.
                        pieceY.value = targetY.value + (i.toFloat() / steps)
                        delay(stepDelay)
                    }

                    // Mover pieza hacia abajo y posible colocación
                    if (!board.moveDown()) {
                        // Cuando se fija una pieza, resetear la posición Y para la siguiente
                        pieceY.value = 0f
                    }
                } else {
                    // Si no hay pieza, esperar un poco
                    delay(50)
                }
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        // Tablero principal que ocupa la mayor parte del espacio
        Box(
            modifier = Modifier
                .fillMaxSize(0.8f)  // 80% de la pantalla disponible
                .align(Alignment.Center)
        ) {
            // Gets pieceY rather than piece.y, so the piece is drawn from the loop's value while
            // the grid comes from the board.
            TetrisBoard(
                board = board,
                modifier = Modifier
                    .fillMaxSize()
                    .aspectRatio(1f, matchHeightConstraintsFirst = false),
                pieceY = pieceY.value
            )
        }

        // Puntuación en la parte superior
        Box(
            modifier = Modifier
                .fillMaxWidth(0.3f)
                .fillMaxHeight(0.1f)
                .align(Alignment.TopCenter),
            contentAlignment = Alignment.Center
        ) {
            // Zero-pads to five digits, so 42 is shown as 00042. Scores above 99999 just show more
            // digits.
            Text(
                text = "%05d".format(board.score.value),
                color = Color.White,
                style = MaterialTheme.typography.bodyMedium.copy(fontSize = 16.sp),
                fontWeight = FontWeight.Bold
            )
        }

        // Controles del juego
        // Flecha izquierda
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(0.1f)
                .align(Alignment.CenterStart)
                .padding(start = 1.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // The move is sent straight to the board. Any bounds or collision check belongs to
            // TetrisBoard.moveLeft.
            IconButton(
                onClick = { board.moveLeft() }
            ) {
                Text("◀", color = Color.White)
            }
        }

        // Flecha derecha
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(0.1f)
                .align(Alignment.CenterEnd)
                .padding(end = 1.dp),
            contentAlignment = Alignment.CenterEnd
        ) {
            // Mirrors the left button through TetrisBoard.moveRight.
            IconButton(
                onClick = { board.moveRight() }
            ) {
                Text("▶", color = Color.White)
            }
        }

        // Botón de opciones en la parte inferior
        Box(
            modifier = Modifier
                .fillMaxSize(0.1f)
                .align(Alignment.BottomCenter),
            contentAlignment = Alignment.Center
        ) {
            // Pauses and stops the loop here before calling onShowOptions. This way the loop stops
            // even if the callback does not change these flags.
            IconButton(
                onClick = { 
                    // Pausar el juego inmediatamente
                    onPauseGame()
                    isGameRunning.value = false
                    onShowOptions() 
                }
            ) {
                Text("⚙", color = Color.White)
            }
        }
    }
}

/**
 * Shows a message and a restart button; all reset work is left to onRestart.
 */
@Composable
fun GameOverScreen(onRestart: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(0.8f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "¡JUEGO TERMINADO!",
                color = Color.Red,
                style = MaterialTheme.typography.titleMedium,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp)
            )
            Button(
                onClick = onRestart,
                modifier = Modifier.padding(top = 8.dp)
            ) {
                Text("Reiniciar")
            }
        }
    }
}

/**
 * Draws the board at a size set by the given modifier. A tap anywhere on it rotates the current
 * piece.
 */
@Composable
fun TetrisBoard(
    board: TetrisBoard,
    modifier: Modifier = Modifier,
    pieceY: Float = 0f
) {
    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()
    // Loaded once per composition and used only to draw the TNT piece.
    val tntBitmap = ImageBitmap.imageResource(R.drawable.tnt)

    Box(
        modifier = modifier
            .background(Color(0xFF101010))
            .border(1.dp, Color.White)
            .padding(2.dp)
            .pointerInput(Unit) {
                // The pointerInput key is Unit, so this handler keeps the first board it was
                // given. That is why the board passed in must be the same object each time.
                detectTapGestures(
                    onTap = {
                        if (board.currentPiece.value != null) {
                            // Taps with no current piece are ignored, so rotatePiece is only
                            // called while a piece exists.
                            board.rotatePiece()
                        }
                    }
                )
            }
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Cells scale to fit the canvas. With 15 columns and a 600 px width, each cell is 40
            // px wide.
            val cellWidth = size.width / board.width
            val cellHeight = size.height / board.height

            // Nivel actual como marca de agua
            val levelText = board.level.value.toString()
            // 15% of the width, capped at 100. At a 600 px width this gives 90.
            val levelFontSize = (size.width * 0.15f).coerceAtMost(100f)

            // Measured here but not used; the watermark is drawn by the native Paint below.
            val textResult = textMeasurer.measure(
                text = levelText,
                style = TextStyle(
                    color = Color.White.copy(alpha = 0.15f),
                    fontSize = levelFontSize.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            )

            val paint = Paint().apply {
                color = Color.White.copy(alpha = 0.15f).toArgb()
                textSize = levelFontSize
                typeface = Typeface.DEFAULT_BOLD
                textAlign = Paint.Align.CENTER
            }
            // A centre-aligned Paint centres the text horizontally. Adding a third of the font
            // size to the baseline moves the glyphs down to sit near the vertical centre.
            drawContext.canvas.nativeCanvas.drawText(
                levelText,
                size.width / 2,
                size.height / 2 + (levelFontSize / 3),
                paint
            )

            // Bloques fijos
            for (y in 0 until board.height) {
                for (x in 0 until board.width) {
                    val color = board.getCellColor(x, y)
                    if (color != Color.Transparent) {
                        // Each block is 2 px smaller than its cell and offset by 1 px, which
                        // leaves a 1 px gap on every side. A 40 px cell gives a 38 px block at
                        // x*40+1.
                        val blockW = cellWidth - 2f
                        val blockH = cellHeight - 2f
                        val blockX = x * cellWidth + 1f
                        val blockY = y * cellHeight + 1f
                        drawRect(color, Offset(blockX, blockY), Size(blockW, blockH))
                        // Outlines the block in black over its fill so that neighbouring blocks of
                        // the same colour stay separate.
                        drawRect(Color.Black, Offset(blockX, blockY), Size(blockW, blockH), style = Stroke(1f))
                    }
                }
            }

            // Pieza actual
            board.currentPiece.value?.let { piece ->
                val shape = piece.getRotatedShape()

                // A TNT piece is drawn as a 2 by 2 block at column piece.x+1 and row pieceY+1,
                // ignoring its shape grid. For example, piece.x = 3 fills columns 4 and 5.
                if (piece.isTNT) {
                    val tntWidth = 2 * cellWidth - 2f
                    val tntX = (piece.x + 1) * cellWidth + 1f
                    val tntY = (pieceY.toInt() + 1) * cellHeight + 1f

                    // The block is drawn only when the whole 2 by 2 area is inside the board. A
                    // block that is partly outside is not drawn at all, rather than clipped.
                    if (piece.x + 1 >= 0 && piece.x + 2 < board.width && pieceY.toInt() + 1 >= 0 && pieceY.toInt() + 2 < board.height) {
                        drawRect(piece.color, Offset(tntX, tntY), Size(tntWidth, 2 * cellHeight - 2f))
                        // The bitmap is scaled into the same rectangle as the fill, using integer
                        // sizes truncated from the float ones.
                        drawImage(tntBitmap, dstOffset = IntOffset(tntX.toInt(), tntY.toInt()), dstSize = IntSize(tntWidth.toInt(), (2 * cellHeight - 2f).toInt()))
                        drawRect(Color.Black, Offset(tntX, tntY), Size(tntWidth, 2 * cellHeight - 2f), style = Stroke(2f))
                    }
                } else {
                    // Other pieces use a 4 by 4 rotated shape grid, and every non-zero entry is
                    // drawn as one cell.
                    for (y in 0 until 4) {
                        for (x in 0 until 4) {
                            if (shape[y][x] != 0) {
                                val boardX = piece.x + x
                                // The row comes from the animated pieceY (truncated), while the
                                // column comes from the piece itself.
                                val boardY = pieceY.toInt() + y

                                // Each cell is checked on its own, so cells above the top edge or
                                // off the sides are hidden while the rest of the piece is still
                                // drawn.
                                if (boardX in 0 until board.width && boardY in 0 until board.height) {
                                    val w = cellWidth - 2f
                                    val h = cellHeight - 2f
                                    val px = boardX * cellWidth + 1f
                                    val py = boardY * cellHeight + 1f
                                    drawRect(piece.color, Offset(px, py), Size(w, h))
                                    drawRect(Color.Black, Offset(px, py), Size(w, h), style = Stroke(1f))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

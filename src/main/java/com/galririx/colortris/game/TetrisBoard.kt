/*
 * Holds the grid for a falling-block game in which runs of five or more same-colored cells within
 * a row are cleared, not full rows. Each move shifts the current piece and undoes the step if
 * isValidPosition rejects it. A blocked moveDown or any dropPiece locks the piece through
 * fixPieceToBoard, which paints or explodes it, clears runs and then spawns the next piece. Run
 * clearing and TNT both end with compactBoard, which pulls every column's cells down with no gaps.
 * newGame must run before input, since currentPiece starts null and every move returns early on
 * null.
 */
package com.galririx.colortris.game

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import com.galririx.colortris.R
import kotlin.random.Random

class TetrisBoard(
    val width: Int = 10,
    val height: Int = 20,
    private val musicManager: MusicManager? = null
) {
    /**
     * Counts regular pieces spawned since the last TNT; a TNT can only appear once this reaches 4.
     */
    private var piecesSinceLastTNT = 0
    /**
     * Indexed as board[y][x] with y = 0 at the top. Every cell is its own MutableState, and
     * Transparent marks an empty cell in every occupancy check.
     */
    private val board = Array(height) { Array(width) { mutableStateOf(Color.Transparent) } }
    var currentPiece = mutableStateOf<TetrisPiece?>(null)
    var score = mutableStateOf(0)
    var linesCompleted = mutableStateOf(0) // Track total lines completed
    var level = mutableStateOf(1)
    var isGameOver = mutableStateOf(false)

    fun newGame() {
        for (y in 0 until height) {
            for (x in 0 until width) {
                board[y][x].value = Color.Transparent
            }
        }
        score.value = 0
        linesCompleted.value = 0 // Reset line counter
        level.value = 1
        isGameOver.value = false
        piecesSinceLastTNT = 0
        spawnNewPiece()
    }

    fun spawnNewPiece() {
        // Once 4 or more regular pieces have spawned, each spawn has a 20% chance of being TNT.
        // For example, after the 4th regular piece the counter is 4, so the 5th spawn is the first
        // one eligible.
        val newPiece = if (piecesSinceLastTNT >= 4 && Random.nextFloat() < 0.2f) {
            piecesSinceLastTNT = 0
            TetrisPiece.createTNT()
        } else {
            piecesSinceLastTNT++
            TetrisPiece.createRandomColorPiece()
        }

        // Centers the 4x4 template: with width 10 it covers columns 3..6.
        newPiece.x = width / 2 - 2
        newPiece.y = 0

        // When the spawn overlaps settled cells, the game ends and currentPiece is not replaced.
        if (!isValidPosition(newPiece)) {
            isGameOver.value = true
        } else {
            currentPiece.value = newPiece
        }
    }

    fun isValidPosition(piece: TetrisPiece): Boolean {
        val shape = piece.getRotatedShape()

        for (y in shape.indices) {
            for (x in shape[y].indices) {
                if (shape[y][x] != 0) {
                    val boardX = piece.x + x
                    val boardY = piece.y + y

                    if (boardX < 0 || boardX >= width || boardY < 0 || boardY >= height) {
                        return false
                    }

                    if (board[boardY][boardX].value != Color.Transparent) {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Returns true if the piece moved down. Returns false if there is no piece, or if the step was
     * blocked; in the blocked case y is restored and the piece is locked.
     */
    fun moveDown(): Boolean {
        val piece = currentPiece.value ?: return false
        // The piece object is changed in place, so currentPiece itself is not reassigned.
        piece.y++

        if (!isValidPosition(piece)) {
            piece.y--
            fixPieceToBoard()
            return false
        }
        return true
    }

    fun moveLeft() {
        val piece = currentPiece.value ?: return
        piece.x--
        if (!isValidPosition(piece)) {
            piece.x++
        }
    }

    fun moveRight() {
        val piece = currentPiece.value ?: return
        piece.x++
        if (!isValidPosition(piece)) {
            piece.x--
        }
    }

    fun rotatePiece() {
        val piece = currentPiece.value ?: return
        // Rotation is skipped for any piece whose color equals the O template's.
        if (piece.color == TetrisPiece.O.color) return

        // There is no wall kick: a rotation that collides is simply reverted to the saved value.
        val originalRotation = piece.rotation
        piece.rotate()
        if (!isValidPosition(piece)) {
            piece.rotation = originalRotation
        }
    }

    /**
     * Steps down until the next step would collide, then locks the piece at the last valid row.
     */
    fun dropPiece() {
        val piece = currentPiece.value ?: return
        while (true) {
            piece.y++
            if (!isValidPosition(piece)) {
                piece.y--
                break
            }
        }
        fixPieceToBoard()
    }

    /**
     * Locks the current piece. Cells outside the board are dropped. Runs are cleared before the
     * next spawn, so the spawn check sees the cleared board.
     */
    private fun fixPieceToBoard() {
        val piece = currentPiece.value ?: return
        val shape = piece.getRotatedShape()

        musicManager?.playSound(R.raw.block)

        if (piece.isTNT) {
            // The TNT template fills rows and columns 1..2, so this is the board cell of the
            // block's top-left square.
            explodeTNT(piece.x + 1, piece.y + 1)
        } else {
            for (y in shape.indices) {
                for (x in shape[y].indices) {
                    if (shape[y][x] != 0) {
                        val boardX = piece.x + x
                        val boardY = piece.y + y
                        if (boardX in 0 until width && boardY in 0 until height) {
                            board[boardY][boardX].value = piece.color
                        }
                    }
                }
            }
        }

        checkForColorLines()
        spawnNewPiece()
    }

    private fun explodeTNT(centerX: Int, centerY: Int) {
        musicManager?.playSound(R.raw.explosion)

        for (y in 0..1) {
            for (x in 0..1) {
                val targetX = centerX + x
                val targetY = centerY + y
                if (targetX in 0 until width && targetY in 0 until height) {
                    board[targetY][targetX].value = Color(0xFFFF4500)
                }
            }
        }

        // Empties a 4x4 area reaching one cell beyond the 2x2 block on every side. With the block
        // at x 4..5, columns 3..6 are cleared, and compactBoard then drops the cells above into
        // the gap.
        for (y in -1..2) {
            for (x in -1..2) {
                val targetX = centerX + x
                val targetY = centerY + y
                if (targetX in 0 until width && targetY in 0 until height) {
                    board[targetY][targetX].value = Color.Transparent
                }
            }
        }

        compactBoard()
        // The level is not recomputed here; the bonus only affects it the next time
        // checkForColorLines clears a run.
        score.value += 50 // Bonus points for TNT explosion
    }

    /**
     * Scans rows from the bottom up. Every run of 5 or more cells counts as one line, so with
     * width 10 a row can yield two lines from two runs of 5.
     */
    private fun checkForColorLines() {
        var linesCleared = 0
        var y = height - 1

        while (y >= 0) {
            var hasLine = false
            val colorSegments = findColorSegments(y)

            for (segment in colorSegments) {
                if (segment.length >= 5) {
                    for (x in segment.startX until (segment.startX + segment.length)) {
                        board[y][x].value = Color.Transparent
                    }
                    linesCleared++
                    hasLine = true
                }
            }

            // After compaction, cells may have fallen into this row or lower ones, so the scan
            // starts again from the bottom. Each pass removes cells, so the loop ends.
            if (hasLine) {
                compactBoard()
                y = height - 1
            } else {
                y--
            }
        }

        if (linesCleared > 0) {
            // Add points for cleared lines
            score.value += linesCleared * 10
            // Increment total lines completed
            linesCompleted.value += linesCleared
            musicManager?.playSound(R.raw.pulse)
            musicManager?.playSound(R.raw.bonuspoints)

            // For example, 1230 points gives 1230 / 500 + 1 = 3. The level can jump several steps
            // at once.
            val newLevel = (score.value / 500) + 1
            if (newLevel != level.value) {
                level.value = newLevel
            }
        }
    }

    /**
     * Splits a row into maximal runs of equal non-transparent color, from left to right. For
     * example, R R B _ B gives (0,2,R), (2,1,B) and (4,1,B).
     */
    private fun findColorSegments(y: Int): List<ColorSegment> {
        val segments = mutableListOf<ColorSegment>()
        var currentColor: Color = Color.Transparent
        var segmentStart = 0
        var segmentLength = 0

        for (x in 0 until width) {
            val color = board[y][x].value

            // An empty cell or a change of color closes the open run.
            if (color == Color.Transparent || color != currentColor) {
                if (currentColor != Color.Transparent && segmentLength > 0) {
                    segments.add(ColorSegment(segmentStart, segmentLength, currentColor))
                }

                if (color != Color.Transparent) {
                    currentColor = color
                    segmentStart = x
                    segmentLength = 1
                } else {
                    currentColor = Color.Transparent
                    segmentLength = 0
                }
            } else {
                segmentLength++
            }
        }

        // A run that reaches the right edge has no later cell to close it, so it is emitted here.
        if (currentColor != Color.Transparent && segmentLength > 0) {
            segments.add(ColorSegment(segmentStart, segmentLength, currentColor))
        }

        return segments
    }

    private data class ColorSegment(val startX: Int, val length: Int, val color: Color)

    /**
     * Gravity works per cell, not per row. Each column's filled cells are collected bottom-up and
     * rewritten from the bottom with no gaps, keeping their order. For example, with height 20,
     * the cells at y 5 and 18 end at y 18 and 19.
     */
    private fun compactBoard() {
        for (x in 0 until width) {
            val column = mutableListOf<Color>()
            for (y in height - 1 downTo 0) {
                if (board[y][x].value != Color.Transparent) {
                    column.add(board[y][x].value)
                }
            }

            for (y in 0 until height) {
                board[y][x].value = Color.Transparent
            }

            for (i in column.indices) {
                board[height - 1 - i][x].value = column[i]
            }
        }
    }

    /**
     * Coordinates off the board read as empty instead of throwing.
     */
    fun getCellColor(x: Int, y: Int): Color {
        return if (x in 0 until width && y in 0 until height) {
            board[y][x].value
        } else {
            Color.Transparent
        }
    }
}

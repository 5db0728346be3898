/*
 * Models pieces as 4x4 grids of 0/1 cells with a color, a board position and a quarter-turn count,
 * and provides factories for random-colored pieces and TNT. The seven templates are shared
 * instances. createRandomColorPiece recolors a copy, so the templates stay unchanged. Rotation is
 * stored only as a count and applied when getRotatedShape builds a fresh grid, which the board
 * reads for every collision and locking check.
 */
package com.galririx.colortris.game

import androidx.compose.ui.graphics.Color

/**
 * The constructor is private, so pieces only come from the companion templates, the factories and
 * copy().
 */
class TetrisPiece private constructor(
    val shape: Array<IntArray>,
    var color: Color,
    var x: Int = 0,
    var y: Int = 0,
    var rotation: Int = 0,
    val isTNT: Boolean = false
) {
    companion object {
        val I = TetrisPiece(
            arrayOf(
                intArrayOf(0, 0, 0, 0),
                intArrayOf(1, 1, 1, 1),
                intArrayOf(0, 0, 0, 0),
                intArrayOf(0, 0, 0, 0)
            ),
            Color(0xFF00F0F0)
        )

        val J = TetrisPiece(
            arrayOf(
                intArrayOf(1, 0, 0, 0),
                intArrayOf(1, 1, 1, 0),
                intArrayOf(0, 0, 0, 0),
                intArrayOf(0, 0, 0, 0)
            ),
            Color(0xFF0000F0)
        )

        val L = TetrisPiece(
            arrayOf(
                intArrayOf(0, 0, 1, 0),
                intArrayOf(1, 1, 1, 0),
                intArrayOf(0, 0, 0, 0),
                intArrayOf(0, 0, 0, 0)
            ),
            Color(0xFFF0A000)
        )

        val O = TetrisPiece(
            arrayOf(
                intArrayOf(0, 1, 1, 0),
                intArrayOf(0, 1, 1, 0),
                intArrayOf(0, 0, 0, 0),
                intArrayOf(0, 0, 0, 0)
            ),
            Color(0xFFF0F000)
        )

        val S = TetrisPiece(
            arrayOf(
                intArrayOf(0, 1, 1, 0),
                intArrayOf(1, 1, 0, 0),
                intArrayOf(0, 0, 0, 0),
                intArrayOf(0, 0, 0, 0)
            ),
            Color(0xFF00F000)
        )

        val T = TetrisPiece(
            arrayOf(
                intArrayOf(0, 1, 0, 0),
                intArrayOf(1, 1, 1, 0),
                intArrayOf(0, 0, 0, 0),
                intArrayOf(0, 0, 0, 0)
            ),
            Color(0xFFA000F0)
        )

        val Z = TetrisPiece(
            arrayOf(
                intArrayOf(1, 1, 0, 0),
                intArrayOf(0, 1, 1, 0),
                intArrayOf(0, 0, 0, 0),
                intArrayOf(0, 0, 0, 0)
            ),
            Color(0xFFF00000)
        )

        /**
         * The shapes drawn at random; their own colors are replaced by one from RANDOM_COLORS in
         * createRandomColorPiece.
         */
        val ALL_PIECES = listOf(I, J, L, O, S, T, Z)

        val RANDOM_COLORS = listOf(
            Color(0xFFF00000),  // red
            Color(0xFF0000FF),  // blue
            Color(0xFFFFFFFF),  // white
            Color(0xFFFFFF00),  // yellow
            Color(0xFFFF8000)   // orange
        )

        /**
         * Returns a new instance on each call because pieces are mutable. The 2x2 block at rows
         * and columns 1..2 maps onto itself under rotation, so TNT looks the same at every
         * rotation.
         */
        fun createTNT(): TetrisPiece {
            return TetrisPiece(
                arrayOf(
                    intArrayOf(0, 0, 0, 0),
                    intArrayOf(0, 1, 1, 0),
                    intArrayOf(0, 1, 1, 0),
                    intArrayOf(0, 0, 0, 0)
                ),
                Color(0xFFFF4500),
                isTNT = true
            )
        }

        fun createRandomColorPiece(): TetrisPiece {
            val pieceType = ALL_PIECES.random()
            val randomColor = RANDOM_COLORS.random()
            return pieceType.copy().apply {
                color = randomColor
            }
        }
    }

    fun getRotatedShape(): Array<IntArray> {
        val rotated = Array(shape.size) { shape[it].clone() }
        // rotate() already keeps rotation in 0..3; the modulo also covers values set directly,
        // such as 5 acting as 1.
        val times = rotation % 4
        repeat(times) {
            val newShape = Array(4) { IntArray(4) }
            for (i in 0..3) {
                for (j in 0..3) {
                    newShape[j][3 - i] = rotated[i][j]
                }
            }
            for (i in newShape.indices) {
                rotated[i] = newShape[i].clone()
            }
        }
        return rotated
    }

    fun rotate() {
        rotation = (rotation + 1) % 4
    }

    /**
     * Clones each shape row so the copy's grid is independent; color, position, rotation and the
     * TNT flag carry over.
     */
    fun copy(): TetrisPiece {
        val shapeCopy = Array(shape.size) { shape[it].clone() }
        return TetrisPiece(shapeCopy, color, x, y, rotation, isTNT)
    }
}

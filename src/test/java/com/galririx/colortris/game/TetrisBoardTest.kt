/*
 * Unit tests of TetrisBoard's rules on a 15 by 15 board. Pieces are placed directly and
 * hard-dropped instead of waiting for gravity. Five or more same-coloured cells in a row clear for
 * 10 per run. Cells then fall within their column, and the board is scanned again so runs formed
 * by falling also clear. A TNT piece blasts a square for 50 points without raising the level,
 * while a later line clear does. A blocked spawn ends the game, and walls stop moves and turns.
 */
package com.galririx.colortris.game

import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules on the board the game uses: 15 columns, 15 rows, row 14 at the bottom. */
class TetrisBoardTest {
    private val board = TetrisBoard(15, 15)
    private val red = Color(0xFFF00000)
    private val blue = Color(0xFF0000FF)
    private val green = Color(0xFF00F000)

    /** Drops a copy of [template] from the top with its 4x4 grid's left edge at column [x]. */
    private fun drop(template: TetrisPiece, x: Int, color: Color = red, turns: Int = 0): TetrisPiece {
        // y = 0 starts at the top, and turns sets the rotation before dropPiece moves the piece
        // down until it rests.
        val piece = template.copy().apply { this.x = x; y = 0; this.color = color; rotation = turns }
        board.currentPiece.value = piece
        board.dropPiece()
        return piece
    }

    /** A standing I fills column x + 2. */
    private fun column(x: Int, color: Color = red) = drop(TetrisPiece.I, x - 2, color, turns = 1)

    /**
     * Only x is set; TNT keeps the colour and y that createTNT gives it.
     */
    private fun dropTnt(x: Int) {
        board.currentPiece.value = TetrisPiece.createTNT().apply { this.x = x }
        board.dropPiece()
    }

    @Test fun fourInARowStayAndFiveClearForTenPoints() {
        drop(TetrisPiece.I, 0)
        assertEquals(red, board.getCellColor(3, 14))
        assertEquals(0, board.score.value)
        // The standing I's cells sit in grid column 2, so column(4) passes x = 2 and fills column
        // 4. Red 0 to 4 in row 14 then clears for 10 points and one line.
        column(4)
        assertEquals(Color.Transparent, board.getCellColor(0, 14))
        assertEquals(red, board.getCellColor(4, 14))
        assertEquals(10, board.score.value)
        assertEquals(1, board.linesCompleted.value)
    }

    @Test fun cellsFallPerColumnAndARowWithTwoRunsClearsBoth() {
        drop(TetrisPiece.I, 0, red)
        drop(TetrisPiece.I, 7, blue)
        drop(TetrisPiece.I, 3, green) // rests on column 3, over holes in columns 4 to 6
        column(4, red)
        column(6, blue)
        column(2, green) // clears green 2..6 in row 13; cells fall into the holes: red 0..4, blue 6..10 in row 14
        // Each cleared run scores 10, including runs formed after cells fall, so three runs give
        // 30.
        assertEquals(30, board.score.value)
        assertEquals(Color.Transparent, board.getCellColor(0, 14))
        assertEquals(Color.Transparent, board.getCellColor(10, 14))
    }

    @Test fun aClearedRowIsScannedAgainAfterCompaction() {
        drop(TetrisPiece.I, 0)
        drop(TetrisPiece.I, 0)
        drop(TetrisPiece.O, 3) // red 0..5 in rows 13 and 14
        // Row 14 clears first; row 13's cells then fall into it and clear on the next scan, for 2
        // x 10.
        assertEquals(20, board.score.value)
        assertEquals(Color.Transparent, board.getCellColor(0, 14))
    }

    @Test fun tntClearsFourByFourAndScoresFiftyWithoutChangingTheLevel() {
        for (c in 2..7) column(c, if (c % 2 == 0) red else blue) // rows 11 to 14
        dropTnt(3) // its 2x2 block lands on columns 4 and 5, rows 9 and 10
        // Row 11 loses columns 3 to 6, while columns 2 and 7 and row 12 keep their cells, and the
        // TNT block itself is gone.
        for (c in 3..6) assertEquals(Color.Transparent, board.getCellColor(c, 11))
        for (c in 2..7 step 5) assertNotEquals(Color.Transparent, board.getCellColor(c, 11))
        assertNotEquals(Color.Transparent, board.getCellColor(3, 12))
        assertEquals(Color.Transparent, board.getCellColor(4, 10))
        assertEquals(50, board.score.value)
        // Nine more TNT away from the stack add 9 x 50 = 450, reaching 500 with the level still 1.
        repeat(9) { dropTnt(10) }
        assertEquals(500, board.score.value)
        assertEquals(1, board.level.value)
        drop(TetrisPiece.I, 9, green)
        column(13, green)
        // Green 9 to 13 in row 14 clears one line: 510 points, and now level 2.
        assertEquals(510, board.score.value)
        assertEquals(2, board.level.value)
    }

    @Test fun aBlockedSpawnEndsTheGame() {
        repeat(3) { column(6) } // column 6, rows 3 to 14
        assertFalse(board.isGameOver.value)
        val last = column(6) // rows 0 to 3: every piece spawns over (6, 1)
        assertTrue(board.isGameOver.value)
        // No new piece replaces the one that could not fit.
        assertSame(last, board.currentPiece.value)
    }

    @Test fun wallsStopMovesAndRotation() {
        val piece = TetrisPiece.I.copy()
        board.currentPiece.value = piece
        board.moveLeft()
        assertEquals(0, piece.x)
        repeat(20) { board.moveRight() }
        assertEquals(11, piece.x)
        piece.x = -2
        piece.rotation = 1 // standing in column 0; lying down would leave the board
        // The turn is refused and rotation stays 1.
        board.rotatePiece()
        assertEquals(1, piece.rotation)
        piece.x = 5
        // Away from the wall the same turn succeeds.
        board.rotatePiece()
        assertEquals(2, piece.rotation)
    }

    @Test fun aPieceTurnsClockwiseAndAFourthTurnRestoresIt() {
        val piece = TetrisPiece.I.copy()
        piece.rotate()
        assertEquals(List(4) { listOf(0, 0, 1, 0) }, piece.getRotatedShape().map { it.toList() })
        repeat(3) { piece.rotate() }
        assertEquals(0, piece.rotation)
        // Rotation wraps from 3 back to 0, restoring the full row 1.
        assertEquals(listOf(1, 1, 1, 1), piece.getRotatedShape()[1].toList())
    }
}

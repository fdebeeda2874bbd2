/*
 * Checks GameGrid placement bounds and overlap, line detection and clearing, and item placement,
 * using an L piece whose top-right cell is blank. cells is indexed [row][column], while a Point
 * gives x as the column and y as the row.
 */
package com.torbevo.puzzle.blockblastpro.model

import android.graphics.Point
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameGridTest {

    /**
     * The rows are [true, false] and [true, true] with color 1, giving three filled cells and a
     * blank at row 0, column 1.
     */
    private val lShape = Block(arrayOf(arrayOf(true, false), arrayOf(true, true)), 1)

    @Test
    fun placementStaysInBoundsAndOffFilledCells() {
        val grid = GameGrid(9)
        assertFalse(grid.canPlaceBlock(lShape, -1, 0))
        // A piece two cells tall or wide that starts at 8 runs past the ninth row or column, while
        // (7, 7) just fits.
        assertFalse(grid.canPlaceBlock(lShape, 8, 0))
        assertFalse(grid.canPlaceBlock(lShape, 0, 8))
        assertTrue(grid.canPlaceBlock(lShape, 7, 7))

        grid.placeBlock(lShape, 0, 0)
        // The blank corner of the L may lie over a filled cell; its filled cells may not.
        assertEquals(0, grid.cells[0][1].color)
        grid.cells[0][1].color = 2
        assertTrue(grid.canPlaceBlock(Block(arrayOf(arrayOf(true)), 3), 1, 2))
        assertFalse(grid.canPlaceBlock(lShape, 1, 1))
        // A refused placement changes nothing.
        grid.placeBlock(lShape, 1, 1)
        // Row 2, column 1 would be one of the L's filled cells at (1, 1), and it stays empty.
        assertEquals(0, grid.cells[2][1].color)
    }

    @Test
    fun crossingRowAndColumnClearTogetherAndTheirItemCountsOnce() {
        val grid = GameGrid(9)
        for (i in 0 until 9) {
            grid.cells[4][i].color = 1
            grid.cells[i][6].color = 1
        }
        grid.cells[4][6].specialItem = SpecialItem.STAR
        grid.cells[4][0].specialItem = SpecialItem.GEM
        grid.cells[0][0].color = 1

        // Rows and columns come back as a pair of lists.
        val (rows, cols) = grid.getCompletedLines()
        assertEquals(listOf(4), rows)
        assertEquals(listOf(6), cols)
        val items = grid.getClearedItemsWithPositions(rows, cols)
        // The STAR at the crossing (column 6, row 4) lies in both cleared lines yet is listed
        // once.
        assertEquals(listOf(SpecialItem.STAR to Point(6, 4), SpecialItem.GEM to Point(0, 4)).toSet(), items.toSet())
        assertEquals(2, items.size)

        grid.clearLines(rows, cols)
        // 9 + 9 - 1 = 17 cells clear, leaving only (0, 0) filled, which is 1 of 81.
        assertEquals(1.0 / 81, grid.getFillPercentage(), 1e-9)
        assertEquals(null, grid.cells[4][6].specialItem)
    }

    @Test
    fun placedItemLandsOnItsCell() {
        val grid = GameGrid(9)
        grid.placeBlock(lShape.copy(specialItemType = SpecialItem.COIN, specialItemPosition = Point(1, 1)), 3, 3)
        // The item offset Point(1, 1), shape row 1 and column 1, added to the placement at (3, 3),
        // lands on cells[4][4].
        assertEquals(SpecialItem.COIN, grid.cells[4][4].specialItem)
        assertEquals(null, grid.cells[3][3].specialItem)
    }
}

/*
 * Keeps a square board of cells and runs the place-then-clear cycle on it. A caller checks or
 * places a block, then asks getCompletedLines for full rows and columns. It then reads
 * getClearedItemsWithPositions for the special items inside those lines. Only after that does it
 * call clearLines, because clearing resets the very cells the item lookup reads. A cell counts as
 * filled whenever its color is nonzero.
 */
package com.torbevo.puzzle.blockblastpro.model

import android.graphics.Point

class GameGrid(val size: Int) {

    /**
     * Indexed as cells[row][column].
     */
    val cells: Array<Array<CellData>> = Array(size) { Array(size) { CellData() } }

    fun canPlaceBlock(block: Block, row: Int, col: Int): Boolean {
        // The bounds test covers the block's whole bounding box, including its false cells. For
        // example, on a size-8 grid a width-3 piece fits only at columns 0 through 5.
        if (row < 0 || col < 0 || row + block.height > size || col + block.width > size) {
            return false
        }

        for (r in 0 until block.height) {
            for (c in 0 until block.width) {
                // Only the true cells of the shape must land on empty cells; false cells may
                // overlap anything.
                if (block.shape[r][c] && cells[row + r][col + c].color != 0) {
                    return false
                }
            }
        }
        return true
    }

    fun placeBlock(block: Block, row: Int, col: Int) {
        // Invalid placements return silently, so callers that need to know the outcome must call
        // canPlaceBlock themselves.
        if (!canPlaceBlock(block, row, col)) return

        for (r in 0 until block.height) {
            for (c in 0 until block.width) {
                if (block.shape[r][c]) {
                    cells[row + r][col + c].color = block.color
                    // Check if this cell is the one with the special item
                    if (block.specialItemType != null && block.specialItemPosition?.x == c && block.specialItemPosition?.y == r) {
                        cells[row + r][col + c].specialItem = block.specialItemType
                    }
                }
            }
        }
    }

    fun getCompletedLines(): Pair<List<Int>, List<Int>> {
        val completedRows = mutableListOf<Int>()
        val completedCols = mutableListOf<Int>()

        // Check rows
        for (r in 0 until size) {
            if (cells[r].all { it.color != 0 }) {
                completedRows.add(r)
            }
        }

        // Check cols
        for (c in 0 until size) {
            if ((0 until size).all { r -> cells[r][c].color != 0 }) {
                completedCols.add(c)
            }
        }
        return Pair(completedRows, completedCols)
    }

    fun getClearedItemsWithPositions(rows: List<Int>, cols: List<Int>): List<Pair<SpecialItem, Point>> {
        val clearedItems = mutableListOf<Pair<SpecialItem, Point>>()
        // A cell where a completed row crosses a completed column is visited twice. This set makes
        // sure its item is reported only once.
        val processedCells = mutableSetOf<Point>()

        // Check rows
        for (r in rows) {
            for (c in 0 until size) {
                val point = Point(c, r)
                if (processedCells.contains(point)) continue

                cells[r][c].specialItem?.let {
                    clearedItems.add(Pair(it, point))
                }
                processedCells.add(point)
            }
        }

        // Check cols
        for (c in cols) {
            for (r in 0 until size) {
                val point = Point(c, r)
                if (processedCells.contains(point)) continue

                cells[r][c].specialItem?.let {
                    clearedItems.add(Pair(it, point))
                }
                processedCells.add(point)
            }
        }

        return clearedItems
    }

    fun clearLines(rows: List<Int>, cols: List<Int>) {
        rows.forEach { r ->
            for (c in 0 until size) {
                // Replaces the cell with a fresh CellData instead of editing it. A reference held
                // to the old cell keeps its old color and item.
                cells[r][c] = CellData() // Reset cell
            }
        }
        cols.forEach { c ->
            for (r in 0 until size) {
                cells[r][c] = CellData() // Reset cell
            }
        }
    }

    fun reset() {
        for (r in 0 until size) {
            for (c in 0 until size) {
                cells[r][c] = CellData()
            }
        }
    }

    fun getFillPercentage(): Double {
        var filledCells = 0
        val totalCells = size * size
        for (r in 0 until size) {
            for (c in 0 until size) {
                if (cells[r][c].color != 0) {
                    filledCells++
                }
            }
        }
        // Returns a fraction from 0.0 to 1.0; for example, 16 filled cells out of 64 gives 0.25.
        return filledCells.toDouble() / totalCells
    }
}

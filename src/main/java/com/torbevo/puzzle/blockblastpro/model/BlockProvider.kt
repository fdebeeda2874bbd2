/*
 * Holds a fixed list of piece definitions and hands out random picks of them, optionally marking
 * one filled cell of one picked piece with a special item. One Random instance drives both the
 * shuffle and the item placement. Calling setSeed before getRandomBlocks therefore makes the picks
 * repeatable.
 */
package com.torbevo.puzzle.blockblastpro.model

import android.graphics.Point
import com.torbevo.puzzle.blockblastpro.R
import kotlin.random.Random

object BlockProvider {

    /**
     * Shared by every call and replaced as a whole by setSeed.
     */
    private var random: Random = Random.Default

    fun setSeed(seed: Long) {
        random = Random(seed)
    }

    /**
     * None of these definitions carries a special item. Items are added only to copies made in
     * getRandomBlocks, so the definitions themselves stay as written.
     */
    private val blockDefinitions = listOf(
        Block(arrayOf(arrayOf(true, true), arrayOf(true, true)), R.color.block_red), // Square 2x2
        Block(arrayOf(arrayOf(true, true, true)), R.color.block_yellow), // Long Horizontal 3
        Block(arrayOf(arrayOf(true, false), arrayOf(true, true)), R.color.block_purple), // L-block
        Block(arrayOf(arrayOf(true)), R.color.block_blue), // Single
        Block(arrayOf(arrayOf(true, true)), R.color.block_green), // Long Horizontal 2
        Block(arrayOf(arrayOf(true, true, true, true)), R.color.block_orange), // Long Horizontal 4
        Block(arrayOf(arrayOf(true, true, true), arrayOf(false, true, false)), R.color.block_purple), // T-block
        Block(arrayOf(arrayOf(false, true), arrayOf(false, true), arrayOf(true, true)), R.color.block_blue), // J-block
        Block(arrayOf(arrayOf(false, true, true), arrayOf(true, true, false)), R.color.block_green), // S-block
        Block(arrayOf(arrayOf(true, true, false), arrayOf(false, true, true)), R.color.block_red), // Z-block
        Block(arrayOf(arrayOf(true, false, false), arrayOf(true, false, false), arrayOf(true, true, true)), R.color.block_orange), // Corner
        Block(arrayOf(arrayOf(true), arrayOf(true), arrayOf(true)), R.color.block_blue), // Long Vertical 3
        Block(
            arrayOf(arrayOf(false, true, false), arrayOf(true, true, true), arrayOf(false, true, false)),
            R.color.block_green
        ), // Plus
        Block(arrayOf(arrayOf(true, false, true), arrayOf(true, true, true)), R.color.block_purple), // U-block
        Block(arrayOf(arrayOf(true, true), arrayOf(true, false)), R.color.block_red), // Small Corner
        Block(arrayOf(arrayOf(true, false, false), arrayOf(true, true, false), arrayOf(false, true, true)), R.color.block_yellow), // Small S
    )

    fun getBlockDefinitions(): List<Block> = blockDefinitions

    fun getRandomBlocks(count: Int, includeSpecialItem: SpecialItem? = null): List<Block> {
        // Shuffling and then taking count gives distinct definitions. With the 16 definitions
        // here, any count above 16 still returns only 16 blocks.
        val shuffledBlocks = blockDefinitions.shuffled(random)
        val selectedBlocks = shuffledBlocks.take(count).toMutableList()

        if (includeSpecialItem != null) {
            // Only one block of the selection ever receives the item.
            val blockToModifyIndex = random.nextInt(selectedBlocks.size)
            val blockToModify = selectedBlocks[blockToModifyIndex]

            // Points are stored as x = column and y = row, which is how GameGrid.placeBlock
            // compares them.
            val possiblePositions = mutableListOf<Point>()
            for (r in 0 until blockToModify.height) {
                for (c in 0 until blockToModify.width) {
                    if (blockToModify.shape[r][c]) {
                        possiblePositions.add(Point(c, r))
                    }
                }
            }

            // For the L-block [[true,false],[true,true]], the candidate points are (0,0), (0,1)
            // and (1,1). False cells are never chosen.
            if (possiblePositions.isNotEmpty()) {
                val randomPosition = possiblePositions.random(random)
                selectedBlocks[blockToModifyIndex] = blockToModify.copy(
                    specialItemType = includeSpecialItem,
                    specialItemPosition = randomPosition
                )
            }
        }
        return selectedBlocks
    }
}

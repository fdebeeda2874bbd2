package com.torbevo.puzzle.blockblastpro

import com.torbevo.puzzle.blockblastpro.model.SpecialItem

import kotlin.random.Random

object LevelManager {

    fun generateLevel(levelNumber: Int): Level {
        val allItems = SpecialItem.values()
        val goals = mutableMapOf<SpecialItem, Int>()
        val startingGrid = mutableListOf<String>()

        // Use levelNumber as seed for deterministic generation
        val random = Random(levelNumber.toLong())

        // Pick a variable number of item types to clear
        val baseGoalCount = 2 + (levelNumber / 5)
        // Level 25 gives 2 + 2 = 4 item types, never more than exist.
        val itemVariety = (2 + (levelNumber / 10)).coerceAtMost(allItems.size)
        val itemsForLevel = allItems.toMutableList().shuffled(random).take(itemVariety)

        itemsForLevel.forEach { item ->
            // Each level has a target for how many of this item to clear
            goals[item] = (baseGoalCount + random.nextInt(1 + levelNumber / 10)).coerceAtLeast(1)
        }

        // Pre-generated board state with increasing difficulty
        if (levelNumber > 5) { // Get slightly more complex after the first few levels
            val grid = Array(9) { CharArray(9) { '.' } }
            // Level 14 gives 3 + 2 = 5 blocks, capped at 40.
            val blocksToPlace = (3 + (levelNumber / 7)).coerceAtMost(40)
            val blockColors = charArrayOf('R', 'G', 'B', 'Y', 'P', 'O')

            var placedBlocks = 0
            var attempts = 0
            // Picks that land on a filled cell still count, so after 201 attempts fewer blocks may
            // be placed.
            while (placedBlocks < blocksToPlace && attempts < 201) {
                val r = random.nextInt(9)
                val c = random.nextInt(9)
                if (grid[r][c] == '.') {
                    grid[r][c] = blockColors.random(random)
                    placedBlocks++
                }
                attempts++
            }
            // Rows are 9 characters, with '.' meaning an empty cell.
            grid.forEach { row -> startingGrid.add(String(row)) }
        }

        return Level(levelNumber, goals, startingGrid)
    }
}

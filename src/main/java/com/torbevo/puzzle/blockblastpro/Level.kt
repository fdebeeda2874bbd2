package com.torbevo.puzzle.blockblastpro

import com.torbevo.puzzle.blockblastpro.model.SpecialItem

/**
 * startingGrid is empty up to level 5; otherwise nine rows.
 */
data class Level(
    val levelNumber: Int,
    val goals: Map<SpecialItem, Int>,
    val startingGrid: List<String> // Each string represents a row of 9 characters
)

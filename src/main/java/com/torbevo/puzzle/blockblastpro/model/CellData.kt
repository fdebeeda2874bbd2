/*
 * One board cell, where GameGrid treats color 0 as empty.
 */
package com.torbevo.puzzle.blockblastpro.model

data class CellData(
    var color: Int = 0,
    var specialItem: SpecialItem? = null
)

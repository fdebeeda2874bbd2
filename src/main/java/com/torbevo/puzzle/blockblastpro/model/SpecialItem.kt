/*
 * The kinds of item a block cell can carry onto the grid.
 */
package com.torbevo.puzzle.blockblastpro.model

enum class SpecialItem {
    STAR,
    DIAMOND,
    COIN,
    GEM,
    HEART,
    BOMB,
    LIGHTNING,
    SHIELD
}

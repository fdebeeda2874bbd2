/*
 * An immutable record of one ranked score for a game mode.
 */
package com.torbevo.puzzle.blockblastpro.model

data class LeaderboardEntry(
    val rank: Int,
    val playerName: String,
    val score: Int,
    val gameMode: String
)

/*
 * Lists the game modes the app can be played in.
 */
package com.torbevo.puzzle.blockblastpro

enum class GameMode {
    CLASSIC,
    LEVEL,
    DAILY_CHALLENGE,
    TIME_ATTACK
}

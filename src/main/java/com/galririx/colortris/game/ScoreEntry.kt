/*
 * Immutable pairing of a player name and score, saved as JSON by ScoreManager.
 */
package com.galririx.colortris.game

data class ScoreEntry(
    val name: String,
    val score: Int,
)

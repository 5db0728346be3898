/*
 * Each value names one screen, from the start menu to the pause menus.
 */
package com.galririx.colortris.game

/**
 * The screens that TetrisGameScreen switches between.
 */
enum class GameState {
    START,
    PLAYING,
    GAME_OVER,
    INFO,
    PATREON,
    MUSIC_OPTIONS,
    HOW_TO,
    MAIN_OPTIONS,
    PAUSE_OPTIONS
}

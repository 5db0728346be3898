/*
 * Lists the two menus, main and pause, used for navigation.
 */
package com.galririx.colortris.game

enum class NavigationContext {
    MAIN_MENU,
    PAUSE_MENU
}

/*
 * Names the two sides an arrow can point; the back arrows shown here pass LEFT.
 */
package com.galririx.colortris.game

/**
 * The way a NavigationArrow points.
 */
enum class ArrowDirection {
    LEFT,
    RIGHT
}

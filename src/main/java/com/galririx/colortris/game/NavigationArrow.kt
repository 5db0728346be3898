/*
 * Draws a 40 dp tappable arrow image pointing left or right, chosen by direction, and calls
 * onClick on each tap. The image carries a spoken label.
 */
package com.galririx.colortris.game

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.galririx.colortris.R

@Composable
fun NavigationArrow(
    direction: ArrowDirection,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // This when has no else branch, so any new direction needs its own drawable and label here.
    val arrowRes = when (direction) {
        ArrowDirection.LEFT -> R.drawable.arrow_left
        ArrowDirection.RIGHT -> R.drawable.arrow_right
    }

    val contentDescription = when (direction) {
        ArrowDirection.LEFT -> "Flecha izquierda"
        ArrowDirection.RIGHT -> "Flecha derecha"
    }

    Box(
        modifier = modifier
            .size(40.dp)
            .pointerInput(Unit) {
                detectTapGestures(
                    onTap = { onClick() }
                )
            },
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            painter = painterResource(arrowRes),
            contentDescription = contentDescription,
            modifier = Modifier.matchParentSize()
        )
    }
}

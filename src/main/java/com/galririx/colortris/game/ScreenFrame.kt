/*
 * Shared layout for the menu screens. A box fills the whole screen with a dark three-stop vertical
 * gradient and centres a single column. That column holds the title and then whatever the caller
 * passes. Callers supply their content as a ColumnScope lambda, so their items share the column's
 * even spacing and horizontal centring without setting either themselves.
 */
package com.galririx.colortris.game

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Frame of the start, music, Patreon and score screens: an opaque full-screen gradient with the
 * title and the content centred in a column at 80% of the width.
 */
@Composable
fun ScreenFrame(title: String, content: @Composable ColumnScope.() -> Unit) {
    // fillMaxSize plus an opaque background is what lets an overlay such as the score list hide
    // everything drawn beneath it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xFF1A1A2E),
                        Color(0xFF16213E),
                        Color(0xFF0F3460)
                    )
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        // On a 400 dp wide screen the column is 320 dp wide, centred by the box, with 16 dp
        // between the title and each item.
        Column(
            modifier = Modifier.fillMaxWidth(0.8f),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The explicit colour, size, weight and alignment override the same fields of
            // titleMedium; the rest of that style still applies.
            Text(
                text = title,
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium
            )
            // Caller items follow the title in the same column, so they get the same 16 dp gaps
            // and centring.
            content()
        }
    }
}

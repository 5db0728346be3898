/*
 * Settings screen with two labelled switches and a back arrow inside the shared frame. Each switch
 * shows MusicManager's current flag and hands the new value straight to the matching toggle, so
 * the screen keeps no state of its own and the switches always reflect what the manager holds.
 */
package com.galririx.colortris.game

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Music and sound-effect switches. Both read MusicManager's state, and its toggles persist them.
 */
@Composable
fun MusicOptionsScreen(
    onBack: () -> Unit,
    musicManager: MusicManager
) {
    ScreenFrame("OPCIONES DE MÚSICA") {
        // The music switch comes first and effects second; tests find them by that order among
        // toggleable nodes.
        OptionSwitch("Música", musicManager.isMusicEnabled.value) { musicManager.toggleMusic(it) }
        OptionSwitch("Efectos", musicManager.isFxEnabled.value) { musicManager.toggleFx(it) }
        NavigationArrow(ArrowDirection.LEFT, onClick = onBack)
    }
}

@Composable
private fun OptionSwitch(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/*
 * Launches the game: the whole UI is the Compose game screen, and asking that screen to exit
 * finishes this activity.
 */
package com.galririx.colortris

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.galririx.colortris.game.TetrisGameScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { TetrisGameScreen(onExitGame = { finish() }) }
    }
}

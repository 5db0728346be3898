/*
 * On dispose, releases musicManagerInstance only when musicManager is null, and leaves any
 * supplied manager unreleased.
 */
package com.galririx.colortris.game

import androidx.compose.runtime.DisposableEffectResult

internal class GameScreenDisposableEffect(
    private val musicManager: MusicManager?,
    private val musicManagerInstance: MusicManager
) : DisposableEffectResult {
    override fun dispose() {
        if (musicManager == null) {
            musicManagerInstance.release()
        }
    }
}

/*
 * Plays one looping background track and one short sound effect at a time, each on its own
 * MediaPlayer. On/off switches are kept in private preferences and exposed as Compose state.
 * startMusic builds the music player once, pause and resume reuse it, and stopMusic releases it;
 * release frees both players.
 */
package com.galririx.colortris.game

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaPlayer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.galririx.colortris.R

class MusicManager(private val context: Context) {
    private var mediaPlayer: MediaPlayer? = null
    private var fxPlayer: MediaPlayer? = null
    /**
     * Both switches are read from here once at construction and written back by the toggles; a
     * missing key counts as enabled.
     */
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("game_prefs", Context.MODE_PRIVATE)
    
    // Estados para preferencias
    var isMusicEnabled: MutableState<Boolean> = mutableStateOf(sharedPreferences.getBoolean("music_enabled", true))
    var isFxEnabled: MutableState<Boolean> = mutableStateOf(sharedPreferences.getBoolean("fx_enabled", true))

    fun startMusic() {
        // The null check stops repeated calls from stacking players, and a paused player is not
        // restarted here; resumeMusic does that.
        if (isMusicEnabled.value && mediaPlayer == null) {
            try {
                mediaPlayer = MediaPlayer.create(context, R.raw.pulse)
                mediaPlayer?.isLooping = true
                mediaPlayer?.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun stopMusic() {
        mediaPlayer?.apply {
            if (isPlaying) {
                stop()
            }
            release()
        }
        // Clearing the field lets a later startMusic build a fresh player after this one is
        // released.
        mediaPlayer = null
    }

    fun pauseMusic() {
        mediaPlayer?.let {
            if (it.isPlaying) {
                it.pause()
            }
        }
    }

    fun resumeMusic() {
        if (isMusicEnabled.value) {
            mediaPlayer?.let {
                if (!it.isPlaying) {
                    it.start()
                }
            }
        }
    }

    fun toggleMusic(enabled: Boolean) {
        isMusicEnabled.value = enabled
        sharedPreferences.edit().putBoolean("music_enabled", enabled).apply()
        // The choice is saved before starting, so a failed create still leaves music marked
        // enabled.
        if (enabled) startMusic() else stopMusic()
    }

    fun playSound(soundResId: Int) {
        if (isFxEnabled.value) {
            try {
                // Libera el MediaPlayer anterior si existe
                fxPlayer?.release()
                
                // Crea una nueva instancia para el sonido
                fxPlayer = MediaPlayer.create(context, soundResId)
                fxPlayer?.start()
                
                // Libera el MediaPlayer cuando termine de reproducirse
                fxPlayer?.setOnCompletionListener { mp ->
                    mp.release()
                    fxPlayer = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun toggleFx(enabled: Boolean) {
        isFxEnabled.value = enabled
        // An effect already playing is not stopped; the switch is checked on the next playSound.
        sharedPreferences.edit().putBoolean("fx_enabled", enabled).apply()
    }

    fun release() {
        stopMusic()
        fxPlayer?.release()
        fxPlayer = null
    }
}

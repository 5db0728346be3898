/*
 * Unit tests of MusicManager against its preferences file and the players the Sounds rule records.
 * One checks that starting twice makes a single looping player and that resume obeys the music
 * flag. The other checks that toggles are saved under game_prefs and that a new manager honours
 * them.
 */
package com.galririx.colortris.game

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galririx.colortris.R
import com.galririx.colortris.Sounds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MusicManagerTest {
    @get:Rule val sounds = Sounds()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val manager = MusicManager(context)

    @Test fun musicLoopsOncePausesAndResumesOnlyWhenEnabled() {
        manager.startMusic()
        manager.startMusic()
        // single() fails if the second start made another player.
        val music = sounds.of(R.raw.pulse).single()
        assertTrue(music.isLooping && music.isPlaying)
        manager.pauseMusic()
        assertFalse(music.isPlaying)
        // Setting the flag directly, without toggleMusic, is enough to keep resume from playing.
        manager.isMusicEnabled.value = false
        manager.resumeMusic()
        assertFalse(music.isPlaying)
        manager.isMusicEnabled.value = true
        manager.resumeMusic()
        assertTrue(music.isPlaying)
    }

    @Test fun togglesPersistInGamePrefsAndTheFxFlagGatesEffects() {
        manager.toggleMusic(false)
        manager.toggleFx(false)
        manager.playSound(R.raw.block)
        val prefs = context.getSharedPreferences("game_prefs", Context.MODE_PRIVATE)
        // Both defaults are true, so this passes only if both false values were written.
        assertFalse(prefs.getBoolean("music_enabled", true) || prefs.getBoolean("fx_enabled", true))
        // The new manager starts with music off: starting music makes no player, while a block
        // sound after effects are turned back on does.
        MusicManager(context).apply { startMusic(); toggleFx(true); playSound(R.raw.block) }
        assertEquals(emptyList<Any>(), sounds.of(R.raw.pulse))
        // Only the sound played after toggleFx(true) made a player; the earlier one with effects
        // off did not.
        assertEquals(1, sounds.of(R.raw.block).size)
    }
}

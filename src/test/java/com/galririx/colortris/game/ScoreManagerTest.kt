/*
 * Unit tests of ScoreManager's rules on the tetris_scores preferences. 10 is the least score that
 * qualifies. At most five are kept, sorted from high to low, and a full list must be beaten
 * strictly. Names are trimmed, and blank names become Anónimo. Saved data that cannot be read
 * gives an empty list.
 */
package com.galririx.colortris.game

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ScoreManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val manager = ScoreManager(context)

    @Test fun tenIsTheLeastScoreAndAFullTopFiveMustBeBeaten() {
        assertFalse(manager.isHighScore(9))
        // Below the threshold, addScore reports false.
        assertFalse(manager.addScore("Ana", 9))
        assertTrue(manager.isHighScore(10))
        listOf(100, 200, 300, 400, 500, 600).forEach { manager.addScore("Ana", it) }
        // Six adds leave the five highest; 100 drops out.
        assertEquals(listOf(600, 500, 400, 300, 200), manager.currentScores().map { it.score })
        // 200 only ties the lowest kept score and does not qualify, while 201 does.
        assertFalse(manager.isHighScore(200))
        assertTrue(manager.isHighScore(201))
    }

    @Test fun blankNamesAreAnonymousAndScoresAreKeptUntilCleared() {
        manager.addScore("  ", 50)
        manager.addScore(" Ana ", 70)
        // A second manager reads the same saved list: names trimmed, ordered by score.
        assertEquals(listOf(ScoreEntry("Ana", 70), ScoreEntry("Anónimo", 50)), ScoreManager(context).currentScores())
        manager.clearScores()
        assertEquals(emptyList<ScoreEntry>(), ScoreManager(context).currentScores())
    }

    @Test fun unreadableSavedScoresGiveAnEmptyList() {
        // Writes unparsable text under the key the manager reads.
        context.getSharedPreferences("tetris_scores", Context.MODE_PRIVATE).edit().putString("scores", "{roto").commit()
        assertEquals(emptyList<ScoreEntry>(), ScoreManager(context).currentScores())
    }
}

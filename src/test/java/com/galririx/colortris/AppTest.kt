/*
 * End-to-end tests that drive the running activity through Compose test nodes under Robolectric
 * with native graphics. Native graphics lets frames be drawn into bitmaps and compared pixel by
 * pixel. The Sounds rule is set up before the activity starts, so every MediaPlayer the app makes
 * is recorded; helpers then read player states, saved scores and on-screen texts. Tests often
 * switch the main clock to manual so the piece moves only when time is advanced. playUntil lets
 * gravity alone fill the board until scoring, game over or the name prompt appears.
 */
package com.galririx.colortris

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galririx.colortris.game.MusicManager
import com.galririx.colortris.game.ScoreManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer.State

/** The jobs, from MainActivity as the manifest starts it. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTest {
    /**
     * Order 0 installs the MediaPlayer hooks before the order 1 rule launches the activity;
     * otherwise players created at launch would not be recorded.
     */
    @get:Rule(order = 0) val sounds = Sounds()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Recomputed on each read, so it always shadows the newest pulse player; last() throws if none
     * has been made yet.
     */
    private val music get() = shadowOf(sounds.of(R.raw.pulse).last())
    /**
     * A new ScoreManager on every read reports what is saved at that moment.
     */
    private val scores get() = ScoreManager(ApplicationProvider.getApplicationContext()).currentScores()

    private fun click(text: String) {
        rule.onNodeWithText(text).performClick()
        // The 50 ms step lets the click's recomposition and screen change happen while autoAdvance
        // is off.
        rule.mainClock.advanceTimeBy(50)
    }

    private fun back(description: String) {
        rule.onNodeWithContentDescription(description).performClick()
        rule.mainClock.advanceTimeBy(50)
    }

    /**
     * The true flag searches the unmerged tree, so texts inside merged nodes such as buttons are
     * also collected, flattened to plain strings.
     */
    private fun texts() = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), true)
        .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

    private fun shown(text: String) = rule.onNodeWithText(text).assertExists()

    /** Plays on without input, skipping the name entry and restarting after each game over, until [done]. */
    private fun playUntil(done: (List<String>) -> Boolean) {
        // Manual clock, so each loop step moves the game exactly 500 ms.
        rule.mainClock.autoAdvance = false
        // At most 4000 steps of 500 ms, about 2000 s of game time, before the test fails.
        repeat(4000) {
            val t = texts()
            if (done(t)) return
            // A name prompt is skipped without saving and a game over is restarted, so play goes
            // on until done sees what it wants.
            if ("Jugar - Omitir" in t) click("Jugar - Omitir") else if ("Reiniciar" in t) click("Reiniciar")
            rule.mainClock.advanceTimeBy(500)
        }
        fail("no se llegó")
    }

    /**
     * Draws the decor view into an ARGB bitmap and returns its pixels row by row, with index y *
     * width + x.
     */
    private fun frame(): IntArray {
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Drawing a view has to happen on the main thread.
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        return IntArray(view.width * view.height).also { bitmap.getPixels(it, 0, view.width, 0, 0, view.width, view.height) }
    }

    /** How far the pixels that lit up lie from those that went dark, in x and y. */
    private fun shift(before: IntArray, after: IntArray): Pair<Float, Float> {
        val width = rule.activity.window.decorView.width
        // For each group: sum of x, sum of y, pixel count.
        val lit = FloatArray(3)
        val dark = FloatArray(3)
        // Brightness as R+G+B, from 0 to 765, ignoring alpha.
        fun sum(c: Int) = (c shr 16 and 255) + (c shr 8 and 255) + (c and 255)
        for (i in before.indices) {
            val change = sum(after[i]) - sum(before[i])
            // Only changes larger than 100 count, so faint shading is ignored; for example, a
            // pixel going from 0 to 240 counts as lit.
            val into = if (change > 100) lit else if (change < -100) dark else continue
            into[0] += (i % width).toFloat(); into[1] += (i / width).toFloat(); into[2]++
        }
        assertTrue("nada cambió", lit[2] > 0 && dark[2] > 0)
        // Centroid of lit pixels minus centroid of dark ones. A piece falling one cell lights
        // cells below and darkens cells above, so y is positive; moving left makes x negative.
        return Pair(lit[0] / lit[2] - dark[0] / dark[2], lit[1] / lit[2] - dark[1] / dark[2])
    }

    /** The score reads 00000 and, with no input, the piece is lower a second later. */
    private fun assertAFreshGameFalls() {
        // 200 ms lets the new game appear before its score is checked.
        rule.mainClock.advanceTimeBy(200)
        shown("00000")
        val before = frame()
        // The test expects at least one gravity step within 900 ms at the start of a game.
        rule.mainClock.advanceTimeBy(900)
        assertTrue(shift(before, frame()).second > 0)
    }

    @Test fun startScreenOffersPlayAndOptions() {
        rule.onNodeWithText("Jugar").assertExists()
        rule.onNodeWithText("Opciones").assertExists()
    }

    @Test fun playStartsAGameWhosePieceFallsByItself() {
        click("Jugar")
        rule.mainClock.autoAdvance = false
        assertAFreshGameFalls()
    }

    @Test fun arrowsMoveThePieceAndATapRotatesIt() {
        click("Jugar")
        // With the clock manual, gravity cannot add a vertical move between frames beyond the
        // small steps advanced here.
        rule.mainClock.autoAdvance = false
        rule.mainClock.advanceTimeBy(150)
        val start = frame()
        click("◀")
        rule.mainClock.advanceTimeBy(100)
        val left = frame()
        assertTrue(shift(start, left).first < 0)
        // Two steps right from the left position put the piece one step right of where it began,
        // so the x shift from the left frame must be positive.
        click("▶")
        click("▶")
        rule.mainClock.advanceTimeBy(100)
        val right = frame()
        assertTrue(shift(left, right).first > 0)
        // A tap anywhere on the root rotates; shift only checks that some pixels lit and some went
        // dark.
        rule.onRoot().performTouchInput { this.click() }
        rule.mainClock.advanceTimeBy(100)
        shift(right, frame())
    }

    @Test fun aLandedPieceThatScoresShowsInTheScore() {
        click("Jugar")
        // Done once a five-digit score other than 00000 shows, meaning a clear added points.
        playUntil { t -> t.any { it.matches(Regex("\\d{5}")) && it != "00000" } }
    }

    @Test fun gameOverShowsItsMessagePlaysItsSoundAndRestarts() {
        click("Jugar")
        playUntil { "¡JUEGO TERMINADO!" in it }
        assertTrue(sounds.of(R.raw.gameover).isNotEmpty())
        // A qualifying score shows the name prompt first, and it must be skipped before Reiniciar
        // is reachable.
        if ("Jugar - Omitir" in texts()) click("Jugar - Omitir")
        click("Reiniciar")
        // After 3000 ms the message must be gone and the score back at 00000.
        rule.mainClock.advanceTimeBy(3000)
        assertFalse("¡JUEGO TERMINADO!" in texts())
        assertTrue("00000" in texts())
    }

    @Test fun aQualifyingScoreAsksForANameAndTheTopFiveSurviveARestart() {
        click("Jugar")
        playUntil { "Tu nombre" in it }
        // The keyboard action alone must not dismiss the prompt.
        rule.onNode(hasText("Tu nombre")).performImeAction()
        shown("Tu nombre")
        click("Jugar - Omitir")
        // Skipping saves nothing.
        assertEquals(emptyList<Any>(), scores)
        click("Reiniciar")
        playUntil { "Tu nombre" in it }
        // Saving with the field left empty stores the name Anónimo.
        click("Guardar - Jugar")
        assertEquals("Anónimo", scores.single().name)
        click("Reiniciar")
        playUntil { "Tu nombre" in it }
        rule.onNode(hasText("Tu nombre")).performTextInput("Ana")
        click("Guardar - Jugar")
        assertTrue(scores.any { it.name == "Ana" })
        // Recreating the activity checks that the scores come back from storage and are each
        // listed, numbered from 1.
        rule.activityRule.scenario.recreate()
        // Back to the automatic clock so the menus settle by themselves.
        rule.mainClock.autoAdvance = true
        click("Opciones")
        click("Puntuaciones")
        scores.forEachIndexed { i, entry -> shown("${i + 1}. ${entry.name} - ${entry.score}") }
    }

    @Test fun gearPausesAndThePauseMenuLeadsBack() {
        click("Jugar")
        // Starting play starts the music.
        assertEquals(State.STARTED, music.state)
        click("⚙")
        shown("PAUSA")
        // The pause menu pauses the player rather than ending it.
        assertEquals(State.PAUSED, music.state)
        // Two minutes pass while paused; the game afterwards must still be at 00000 and falling,
        // so it cannot have run during the pause.
        rule.mainClock.advanceTimeBy(120_000)
        // Each screen opened from pause must lead back to the pause menu, where Continuar is
        // found.
        click("Cómo jugar")
        back("Volver al menú")
        click("Opciones de Música")
        back("Flecha izquierda")
        click("Continuar")
        assertEquals(State.STARTED, music.state)
        assertAFreshGameFalls()
    }

    @Test fun pauseExitStopsTheMusicAndFinishes() {
        click("Jugar")
        click("⚙")
        click("Salir al Menú")
        // Leaving from pause ends the player and finishes the activity through MainActivity's exit
        // callback.
        assertEquals(State.END, music.state)
        assertTrue(rule.activity.isFinishing)
    }

    @Test fun optionsOpenEachScreenAndComeBack() {
        click("Opciones")
        // The options menu lists all these entries at once.
        listOf("Cómo jugar", "Opciones de Música", "Puntuaciones", "Info", "Patreon", "Volver", "Salir")
            .forEach { rule.onNodeWithText(it).assertExists() }
        click("Cómo jugar")
        shown("HOW TO")
        back("Volver al menú")
        click("Opciones de Música")
        shown("OPCIONES DE MÚSICA")
        back("Flecha izquierda")
        click("Info")
        shown("ColorTris")
        shown("Versión 1.0")
        // The info screen's back control is found by the description Volver rather than by an
        // arrow.
        back("Volver")
        click("Patreon")
        shown("PATREON")
        back("Flecha izquierda")
        click("Volver")
        shown("Jugar")
    }

    @Test fun scoresShowOverTheOptionsAndClose() {
        click("Opciones")
        click("Puntuaciones")
        shown("Aún no hay puntuaciones")
        click("Cerrar")
        // Closing the overlay removes its nodes.
        rule.onNodeWithText("Aún no hay puntuaciones").assertDoesNotExist()
        // Scores are written straight to storage and the activity is recreated, so the screen
        // reads them from there.
        ScoreManager(rule.activity).apply { addScore("Ana", 120); addScore("Luis", 300) }
        rule.activityRule.scenario.recreate()
        click("Opciones")
        click("Puntuaciones")
        // The higher score ranks first, whatever the order of insertion.
        shown("1. Luis - 300")
        shown("2. Ana - 120")
        // The options title still exists under the overlay, since the score list is drawn over the
        // current screen.
        shown("OPCIONES")
        click("Cerrar")
        rule.onNodeWithText("1. Luis - 300").assertDoesNotExist()
    }

    @Test fun musicSwitchesStopAndRestartTheMusicAndPersist() {
        click("Opciones")
        click("Opciones de Música")
        val first = music
        // Index 0 is the music switch and index 1 the effects switch, in screen order.
        rule.onAllNodes(isToggleable())[0].performClick()
        // Turning music off ends the old player.
        assertEquals(State.END, first.state)
        assertFalse(MusicManager(rule.activity).isMusicEnabled.value)
        rule.onAllNodes(isToggleable())[0].performClick()
        // Turning it back on makes a new player, which is playing and looping.
        assertEquals(State.STARTED, music.state)
        assertTrue(sounds.of(R.raw.pulse).last().isLooping)
        rule.onAllNodes(isToggleable())[1].performClick()
        // A new MusicManager reads the saved flags back.
        val fresh = MusicManager(rule.activity)
        assertTrue(fresh.isMusicEnabled.value)
        assertFalse(fresh.isFxEnabled.value)
    }

    @Test fun patreonOpensTheGivenUrl() {
        click("Opciones")
        click("Patreon")
        click("Apoyar")
        // Robolectric records the started intent instead of opening an app.
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The activity's fixed url must arrive unchanged as the intent data.
        assertEquals("https://patreon.example/creator", intent.dataString)
    }

    @Test fun optionsExitStopsTheMusicAndFinishes() {
        click("Opciones")
        click("Salir")
        // Leaving from the options menu likewise ends the player and finishes the activity.
        assertEquals(State.END, music.state)
        assertTrue(rule.activity.isFinishing)
    }
}

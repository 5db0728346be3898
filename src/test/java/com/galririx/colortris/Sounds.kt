/*
 * Test rule that gives every shadowed MediaPlayer stub media info and records each player as it is
 * made. Tests can then find players by raw resource and check their state.
 */
package com.galririx.colortris

import android.media.MediaPlayer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** Lets MediaPlayer.create work under Robolectric and keeps every player made, oldest first. */
class Sounds : ExternalResource() {
    val players = mutableListOf<MediaPlayer>()

    override fun before() {
        // Every source reports a 1000 ms duration with no preparation delay, so create succeeds.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
    }

    /**
     * Keeps creation order, so last() is the newest player for that resource.
     */
    fun of(resId: Int) = players.filter { shadowOf(it).sourceResId == resId }
}

/*
 * Bridges vlcj media player callbacks into Compose mutable states, so that any composable reading
 * those states recomposes when playback changes. Starting playback sets the playing flag, and a
 * pause, stop or finish clears it. An error sets the error flag, and a length change stores the
 * value the player reports.
 */
package com.p2p.bezdetvid.desktop

import androidx.compose.runtime.MutableState

import uk.co.caprica.vlcj.player.base.MediaPlayer
import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter

class PlayerStateListener(
    private val playingState: MutableState<Boolean>,
    private val errorState: MutableState<Boolean>,
    private val lengthState: MutableState<Long>,
) : MediaPlayerEventAdapter() {

    override fun playing(mediaPlayer: MediaPlayer) {
        playingState.value = true
    }

    override fun paused(mediaPlayer: MediaPlayer) {
        playingState.value = false
    }

    override fun stopped(mediaPlayer: MediaPlayer) {
        playingState.value = false
    }

    override fun finished(mediaPlayer: MediaPlayer) {
        playingState.value = false
    }

    /**
     * Nothing in this class ever clears the error flag, so it stays true until whoever owns the
     * state resets it.
     */
    override fun error(mediaPlayer: MediaPlayer) {
        errorState.value = true
    }

    override fun lengthChanged(mediaPlayer: MediaPlayer, newLength: Long) {
        lengthState.value = newLength
    }
}

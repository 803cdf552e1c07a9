/*
 * Holds the app-wide fullscreen and player-open flags in Compose state. Plain Boolean properties
 * wrap that state, so any composable reading them recomposes when they change.
 */
package com.p2p.bezdetvid.desktop

import androidx.compose.runtime.mutableStateOf

object PlayerUi {

    private val fullscreenState = mutableStateOf(false)
    private val isPlayerOpenState = mutableStateOf(false)

    var fullscreen: Boolean
        get() = fullscreenState.value
        set(value) {
            fullscreenState.value = value
        }

    var isPlayerOpen: Boolean
        get() = isPlayerOpenState.value
        set(value) {
            isPlayerOpenState.value = value
        }
}

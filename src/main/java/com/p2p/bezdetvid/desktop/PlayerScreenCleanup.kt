/*
 * Clears the PlayerUi fullscreen and player-open flags when the disposable effect ends.
 */
package com.p2p.bezdetvid.desktop

import androidx.compose.runtime.DisposableEffectResult

class PlayerScreenCleanup : DisposableEffectResult {
    override fun dispose() {
        PlayerUi.fullscreen = false
        PlayerUi.isPlayerOpen = false
    }
}

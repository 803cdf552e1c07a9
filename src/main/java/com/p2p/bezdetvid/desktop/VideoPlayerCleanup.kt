/*
 * Disposal result for a Compose DisposableEffect. When the effect leaves, it detaches the state
 * listener from the embedded player and then releases the vlcj callback component.
 */
package com.p2p.bezdetvid.desktop

import androidx.compose.runtime.DisposableEffectResult

import javax.swing.SwingUtilities

import uk.co.caprica.vlcj.player.component.CallbackMediaPlayerComponent
import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer

class VideoPlayerCleanup(
    private val player: EmbeddedMediaPlayer,
    private val listener: PlayerStateListener,
    private val component: CallbackMediaPlayerComponent,
) : DisposableEffectResult {

    override fun dispose() {
        // The listener is detached first, so no later player event writes into the Compose states
        // once the effect is gone.
        player.events().removeMediaPlayerEventListener(listener)
        // The component is released on the Swing event thread
        SwingUtilities.invokeLater {
            component.release()
        }
    }
}

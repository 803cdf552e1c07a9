/*
 * Row content for a fullscreen toggle button, with its label chosen from PlayerUi.fullscreen.
 */
package com.p2p.bezdetvid.desktop

import androidx.compose.runtime.Composable

/**
 * The RowScope receiver lets this be passed directly as a Material3 Button's content lambda.
 */
internal val fullscreenButtonLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
    androidx.compose.material3.Text(
        if (PlayerUi.fullscreen) "✕ ${tr("player.exitFullscreen")}" else "⛶ ${tr("player.fullscreen")}",
    )
}

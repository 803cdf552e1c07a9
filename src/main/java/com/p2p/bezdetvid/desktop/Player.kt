/*
 * Plays a URL through a vlcj callback media player shown in Compose via SwingPanel, with a control
 * bar beneath it. VideoPlayer keeps one player component and its UI state across recompositions.
 * An effect keyed on the URL attaches a listener, sets the volume, starts playback and adds
 * optional subtitles. A coroutine polls position and time every 300 ms, except while the seek
 * slider is dragged. bundledVlcDir looks for a VLC folder under the app's resources directory.
 */
package com.p2p.bezdetvid.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.delay
import uk.co.caprica.vlcj.media.MediaSlavePriority
import uk.co.caprica.vlcj.media.MediaSlaveType
import uk.co.caprica.vlcj.player.component.CallbackMediaPlayerComponent

/** Папка с VLC, лежащая рядом с ресурсами в собранном приложении. */
fun bundledVlcDir(): File? {
    // The result is null when the resources-dir property is unset or its vlc folder has no
    // libvlc.dll.
    val resDir = System.getProperty("compose.application.resources.dir") ?: return null
    val vlc = File(resDir, "vlc")
    return if (File(vlc, "libvlc.dll").exists()) vlc else null
}

private fun formatTime(ms: Long): String {
    // Negative input clamps to zero. For example, 3725000 ms gives t=3725, which is at least 3600,
    // so the result is "1:02:05"; 65000 ms gives "1:05".
    val t = (ms / 1000).coerceAtLeast(0)
    return if (t >= 3600) "%d:%02d:%02d".format(t / 3600, (t / 60) % 60, t % 60) else "%d:%02d".format(t / 60, t % 60)
}

@Composable
fun VideoPlayer(url: String, modifier: Modifier = Modifier, subtitleUrl: String? = null) {
    // When Vlc.available is false, only a black box with the error text is drawn, and no player is
    // created.
    if (!Vlc.available) {
        Box(modifier.background(Color.Black), contentAlignment = Alignment.Center) {
            Text(tr("player.playError"), color = Color.White)
        }
        return
    }

    // remember keeps this single component, and the Swing surface it provides, across
    // recompositions.
    val component = remember { CallbackMediaPlayerComponent() }
    // These three are kept as state holders, not delegates, so PlayerStateListener receives the
    // holders themselves.
    val playingState = remember { mutableStateOf(false) }
    val playing by playingState
    var position   by remember { mutableStateOf(0f) }
    val lengthState = remember { mutableStateOf(0L) }
    val lengthMs by lengthState
    var timeMs     by remember { mutableStateOf(0L) }
    var volume     by remember { mutableStateOf(80f) }
    val errorState = remember { mutableStateOf(false) }
    val errorFlag by errorState
    var dragging   by remember { mutableStateOf(false) }

    DisposableEffect(url) {
        val mp = component.mediaPlayer()

        val listener = PlayerStateListener(playingState, errorState, lengthState)
        mp.events().addMediaPlayerEventListener(listener)
        mp.audio().setVolume(volume.toInt())
        // The option string passes USER_AGENT as VLC's HTTP user-agent for this media.
        mp.media().play(url, ":http-user-agent=$USER_AGENT")
        // Внешние субтитры подключаем через media slave.
        if (subtitleUrl != null) {
            // The subtitle slave is added after play has been called on the same media player.
            mp.media().slaves().add(MediaSlaveType.SUBTITLE, MediaSlavePriority.HIGHEST, subtitleUrl)
        }

        // This effect runs again only when url changes; a new subtitleUrl alone does not restart
        // playback.
        VideoPlayerCleanup(mp, listener, component)
    }

    // Опрашиваем позицию и время плеера, пока пользователь не тянет ползунок.
    LaunchedEffect(component) {
        val dbg = System.getenv("BEZDETVID_DEBUG") != null
        val t0 = System.currentTimeMillis()
        var tick = 0
        while (true) {
            val mp = component.mediaPlayer()
            // Skipping updates while dragging keeps the poll from snapping the thumb back to the
            // playing position.
            if (!dragging) {
                // The position is clamped so the slider always gets a value within its default
                // 0..1 range.
                position = mp.status().position().coerceIn(0f, 1f)
                timeMs   = mp.status().time()
            }
            // When the debug variable is set, every 7th 300 ms tick prints a line, which is about
            // every 2.1 s.
            if (dbg && tick++ % 7 == 0) {
                val st = mp.status()
                println("PLAYER wall=${System.currentTimeMillis() - t0}ms time=${st.time()}ms length=${st.length()}ms rate=${st.rate()} playing=${st.isPlaying}")
            }
            delay(300)
        }
    }

    Column(modifier = modifier, verticalArrangement = Arrangement.Top) {
        // weight(1f) lets the video fill all height the control row leaves.
        Box(Modifier.fillMaxWidth().weight(1f).background(Color.Black), contentAlignment = Alignment.Center) {
            SwingPanel(
                background = Color.Black,
                modifier   = Modifier.fillMaxSize(),
                factory    = { component },
            )
            // The error text is drawn over the video area in the same Box.
            if (errorFlag) Text(tr("player.playError"), color = Color.White)
        }
        // ── VLC controls bar ───────────────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            FilledTonalButton(onClick = {
                val mp = component.mediaPlayer()
                if (playing) mp.controls().pause() else mp.controls().play()
            }) { Text(if (playing) "⏸ ${tr("app.pause")}" else "▶ ${tr("app.play")}") }

            Text(formatTime(timeMs), Modifier.padding(horizontal = 10.dp), fontWeight = FontWeight.Bold)
            Slider(
                value = position,
                onValueChange = { dragging = true; position = it; timeMs = (it * lengthMs).toLong() },
                onValueChangeFinished = { component.mediaPlayer().controls().setPosition(position); dragging = false },
                modifier = Modifier.weight(1f),
            )
            Text(formatTime(lengthMs), Modifier.padding(horizontal = 10.dp), fontWeight = FontWeight.Bold)

            Text("🔊")
            // Volume changes go straight to the player. The float is truncated, so 79.6 becomes
            // 79.
            Slider(
                value = volume,
                onValueChange = { volume = it; component.mediaPlayer().audio().setVolume(it.toInt()) },
                valueRange = 0f..100f,
                modifier = Modifier.width(110.dp),
            )
            Spacer(Modifier.width(8.dp))
            // The button label follows PlayerUi.fullscreen on each recomposition.
            FilledTonalButton(onClick = { PlayerUi.fullscreen = !PlayerUi.fullscreen }) {
                Icon(Icons.Default.Fullscreen, null)
                Text(if (PlayerUi.fullscreen) " ${tr("player.exitFullscreen")}" else " ${tr("player.fullscreen")}")
            }
        }
    }
}

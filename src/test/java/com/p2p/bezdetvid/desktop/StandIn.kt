package com.p2p.bezdetvid.desktop

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import java.io.File
import java.net.Socket
import mockwebserver3.MockWebServer

/**
 * Test helper: a fresh stand-in server (stubs/server.py) on the port the tests' BEZDETVID_API names,
 * or a MockWebServer in its place; and a signed-out, Czech client.
 */
object StandIn {
    val port: Int = Regex(":(\\d+)/").find(System.getenv("BEZDETVID_API"))!!.groupValues[1].toInt()
    private var process: Process? = null

    fun start() {
        stop()
        Session.signOut()
        Session.savedLocale = null
        I18n.select("cs")
        process = ProcessBuilder("python3", File("stubs/server.py").absolutePath, port.toString())
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        repeat(100) { if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return; Thread.sleep(50) }
        error("stand-in did not start")
    }

    fun stop() {
        process?.let { it.destroy(); it.waitFor() }
        process = null
    }

    /** A MockWebServer on the stand-in's port; the stand-in is stopped first. */
    fun mock(): MockWebServer = MockWebServer().also { stop(); it.start(port) }

    /** Signs in through the real login call, as the dialog does. */
    suspend fun signIn(username: String, password: String) = Session.signIn(Api.login(username, password))
}

/** Waits until a node shows [text] exactly. */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.waitFor(text: String) =
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

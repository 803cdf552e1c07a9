/*
 * Composes App as it starts and checks what start-up restores and what a language flag changes,
 * against the StandIn server that is restarted before each test and stopped after it. One test
 * seeds a token in user preferences and expects the account, its English header and the server
 * theme. The other signs anna in, clicks the English flag and expects the header,
 * Session.savedLocale and the account's stored locale to follow.
 */
package com.p2p.bezdetvid.desktop

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** Start, header and language: App as Main opens it, against the stand-in. */
@OptIn(ExperimentalTestApi::class)
class AppTest {
    @BeforeEach fun start() = StandIn.start()
    @AfterEach fun stop() = StandIn.stop()

    @Test
    fun startRestoresTheSavedAccountWithItsLanguageAndTheServerTheme() = runComposeUiTest {
        // The token has to be in preferences before App is composed, because start-up is what
        // restores the account from it.
        java.util.prefs.Preferences.userRoot().node("cz/1k-1m/bezdetvid").put("token", "tok-tom")
        setContent { App() }
        waitUntil(timeoutMillis = 10_000) { Session.user != null }
        onNodeWithText("tom").assertExists()
        // tom's account is English: the header follows it.
        waitFor("🎬 Videos")
        onNodeWithText("🎬 Videos").assertExists()
        assertEquals(Color(0xFFDB2777), WebTheme.colorScheme()!!.primary)
    }

    @Test
    fun aFlagSwitchesTheHeaderAndIsSavedToTheAccount() = runComposeUiTest {
        runBlocking { StandIn.signIn("anna", "anna123") }
        setContent { App() }
        onNodeWithText("🎬 Videa").assertExists()
        onNodeWithContentDescription("English").performClick()
        onNodeWithText("🎬 Videos").assertExists()
        // Session.savedLocale is checked at once, while the account's copy on the next line is
        // polled through Api.me for up to 10 s because saving it may finish later.
        assertEquals("en", Session.savedLocale)
        waitUntil(timeoutMillis = 10_000) { runBlocking { Api.me().locale } == "en" }
    }
}

/*
 * Drives App against the StandIn server to test the video grid and its search, and the player's
 * actions. These are likes, favorites, reactions, comments, reports and fullscreen, ending with
 * the favorites list.
 */
package com.p2p.bezdetvid.desktop

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.onFirst
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** Videos, the player and favorites, through App against the stand-in. */
@OptIn(ExperimentalTestApi::class)
class VideosTest {
    @BeforeEach fun start() = StandIn.start()
    @AfterEach fun stop() = StandIn.stop()

    @Test
    fun theGridShowsTheVideosAndTheSearchNarrowsIt() = runComposeUiTest {
        setContent { App() }
        waitFor("Barevný svět")
        onNodeWithText("Písnička o slunci").assertExists()
        // The search reaches translations too.
        onAllNodes(hasSetTextAction()).onFirst().performTextInput("colourful")
        waitUntil { onAllNodes(hasText("Písnička o slunci")).fetchSemanticsNodes().isEmpty() }
        onNodeWithText("Barevný svět").assertExists()
    }

    @Test
    fun thePlayerLikesFavoritesReactsCommentsReportsAndGoesFullscreen() = runComposeUiTest {
        runBlocking { StandIn.signIn("anna", "anna123") }
        setContent { App() }
        waitFor("Barevný svět")
        onNodeWithText("Barevný svět").performClick()
        waitFor("Autor: Studio Duha")
        // The like count goes from 3 to 4 and the clap reaction from 0 to 1. Each new label is
        // waited for rather than asserted, because it may appear later.
        onNodeWithText("👍 Líbí se 3").performClick()
        waitFor("👍 Líbí se 4")
        onNodeWithText("⭐ Přidat do oblíbených").performClick()
        waitFor("Přidáno do oblíbených.")
        onNodeWithText("👏 0").performClick()
        waitFor("👏 1")
        val comment = onAllNodes(hasSetTextAction()).onFirst()
        // The answer to this comment is the awaiting-approval message, which the test waits for.
        comment.performTextInput("ty jsi hloupý")
        onNodeWithText("Odeslat").performScrollTo().performClick()
        waitFor("Komentář čeká na schválení.")
        // The reason "Spam" is chosen before "Nahlásit" sends the report.
        onNodeWithText("Spam").performScrollTo().performClick()
        onNodeWithText("Nahlásit").performScrollTo().performClick()
        waitFor("Děkujeme, hlášení bylo odesláno.")
        onNodeWithText("⛶ Celá obrazovka").performClick()
        // Fullscreen hides the header with "BezDetVid", and the header is back after leaving
        // fullscreen and going back.
        onNodeWithText("BezDetVid").assertDoesNotExist()
        onNodeWithText("✕ Ukončit celou obrazovku").performClick()
        onNodeWithText("← Zpět").performClick()
        onNodeWithText("BezDetVid").assertExists()
        onNodeWithText("⭐ Oblíbené").performClick()
        waitFor("Barevný svět")
        // The favorites list holds "Barevný svět", added above, and not "Jak roste strom".
        onNodeWithText("Jak roste strom").assertDoesNotExist()
    }
}

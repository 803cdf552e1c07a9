/*
 * Covers the screen-time cover, CMS pages with a subpage, the page cache when the server fails,
 * the games list, and course quizzes with their saved progress. Most tests drive App or a single
 * screen through Compose UI tests against the StandIn server. The cache test calls Api directly
 * and, through StandIn.mock, swaps in a MockWebServer on the same port.
 */
package com.p2p.bezdetvid.desktop

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.runComposeUiTest
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.runBlocking
import mockwebserver3.MockResponse
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** The time limit, CMS pages, games and courses, against the stand-in. */
@OptIn(ExperimentalTestApi::class)
class LimitPagesGamesCoursesTest {
    @BeforeEach fun start() = StandIn.start()
    @AfterEach fun stop() = StandIn.stop()

    @Test
    fun aLockedHeartbeatCoversTheAppUntilSignOut() = runComposeUiTest {
        setContent { App() }
        waitFor("Barevný svět")
        onNodeWithText("Barevný svět").performClick()
        waitFor("Video nelze přehrát.")
        // Signing lucie in while the player is already showing makes the locked limit arrive over
        // an open video; her limit reports 30 of 30 minutes used.
        runBlocking { StandIn.signIn("lucie", "lucie123") }
        waitFor("Dnešní čas u obrazovky je vyčerpán. Uvidíme se zítra!")
        onNodeWithText("Použito 30 z 30 minut").assertExists()
        onNodeWithText("Důvod: denní limit").assertExists()
        // No video plays on above the cover.
        onNodeWithText("Video nelze přehrát.").assertDoesNotExist()
        // Once the cover is up, the sign-out text may match more than one node, so the last match
        // is clicked.
        onAllNodesWithText("Odhlásit se").onLast().performClick()
        // The cover is gone once no "⏳ Čas vypršel" node is left, and the player text coming back
        // shows that the video screen under the cover was kept.
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("⏳ Čas vypršel").fetchSemanticsNodes().isEmpty() }
        onNodeWithText("Video nelze přehrát.").assertExists()
    }

    @Test
    fun aPageShowsItsTextAndSubPageInTheUiLanguage() = runComposeUiTest {
        // English is selected before App is composed, so the page title, its text and the subpage
        // link are all expected in English.
        I18n.select("en")
        setContent { App() }
        waitFor("About us")
        onNodeWithText("About us").performClick()
        waitFor("We are a project of safe videos for children.")
        onNodeWithText("→ Our team").performClick()
        waitFor("Teachers, animators and parents.")
    }

    @Test
    fun pagesComeFromTheCacheWhenTheServerFailsAndAMalformedReplyKeepsIt() = runBlocking {
        // This call goes to the StandIn server, and its result is what the failing calls below
        // must still give back.
        val pages = Api.cmsPages()
        StandIn.mock().use { server ->
            server.enqueue(MockResponse.Builder().body("not json").build())
            server.enqueue(MockResponse.Builder().code(500).build())
            assertFailsWith<Exception> { Api.cmsPages() }
            assertEquals(pages, Api.cmsPages())
        }
    }

    @Test
    fun gamesAreListedWithTheOneOnBreak() = runComposeUiTest {
        setContent { GamesScreen() }
        waitFor("Pexeso")
        onNodeWithText("Bludiště").assertExists()
        onNodeWithText("🌳 Teď je pauza").assertExists()
    }

    @Test
    fun aCheckedQuizSavesItsScoreAndTheListShowsTheProgress() = runComposeUiTest {
        runBlocking { StandIn.signIn("anna", "anna123") }
        setContent { App() }
        onNodeWithText("📚 Kurzy").performClick()
        waitFor("Bezpečně online")
        onNodeWithText("Bezpečně online").performClick()
        waitFor("Silná hesla")
        // Picking "1234" gives 1/2, while "Modry-slon-skace-7" with the same second answer gives
        // 2/2 below, so "1234" is the wrong choice. performScrollTo brings each option into view
        // before the click.
        onNodeWithText("1234").performScrollTo().performClick()
        onNodeWithText("Rodičům").performScrollTo().performClick()
        onNodeWithText("Zkontrolovat").performScrollTo().performClick()
        onNodeWithText("Skóre 1/2").assertExists()
        // Retry clears the answers and checks again.
        onNodeWithText("Zkusit znovu").performScrollTo().performClick()
        onNodeWithText("Modry-slon-skace-7").performScrollTo().performClick()
        onNodeWithText("Rodičům").performScrollTo().performClick()
        onNodeWithText("Zkontrolovat").performScrollTo().performClick()
        onNodeWithText("Skóre 2/2").assertExists()
        // The score may be saved after it is shown, so the course's progress for "hesla" is polled
        // until it holds 2 of 2.
        waitUntil(timeoutMillis = 10_000) { runBlocking { Api.course("bezpecne-online").progress["hesla"] } == LessonScore(2, 2) }
        onNodeWithText("← Zpět").performScrollTo().performClick()
        waitFor("📚 2 lekce · ⏱️ 11 minut · Hotovo 1/2")
    }

    @Test
    fun aCourseOpensAtItsFirstUnfinishedLesson() = runComposeUiTest {
        runBlocking {
            StandIn.signIn("anna", "anna123")
            // Marking "hesla" done beforehand is what makes the screen open at the next lesson,
            // whose title the test waits for.
            Api.lessonDone("bezpecne-online", "hesla", 2, 2)
        }
        setContent { CourseScreen("bezpecne-online") {} }
        waitFor("Cizí lidé na internetu")
        onNodeWithText("✓ 1").assertExists()
    }
}

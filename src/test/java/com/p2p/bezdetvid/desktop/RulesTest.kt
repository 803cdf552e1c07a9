/*
 * Checks the rules under the screens without composing any UI: I18n plural forms and locale
 * fallback, error-code messages, theme parsing of colours and radii, fallbacks for blank
 * translations, subtitle URLs, and a failed like. The StandIn server is started for each test. The
 * theme and like tests put a MockWebServer on its port instead.
 */
package com.p2p.bezdetvid.desktop

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import mockwebserver3.MockResponse
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** The rules the screens rest on: messages, errors, theme parsing and the localised fallbacks. */
class RulesTest {
    @BeforeEach fun start() = StandIn.start()
    @AfterEach fun stop() = StandIn.stop()

    @Test
    fun pluralArmsFollowEachLocaleAndMissingOnesFallBackToCzech() {
        // Czech uses "lekce" for 1 and 3 but "lekcí" for 5, while English uses the singular only
        // for 1.
        assertEquals(listOf("1 lekce", "3 lekce", "5 lekcí"), listOf(1, 3, 5).map { I18n.t("courses.lessons", "count" to it) })
        I18n.select("en")
        assertEquals(listOf("1 lesson", "3 lessons"), listOf(1, 3).map { I18n.t("courses.lessons", "count" to it) })
        // German has no bundle: every key comes from Czech; an unknown key shows itself.
        I18n.select("de")
        assertEquals("de", I18n.locale)
        assertEquals("Zpět", I18n.t("common.back"))
        assertEquals("no.such.key", I18n.t("no.such.key"))
        // "no" is mapped to "nb", while the unknown "xx" falls back to "cs".
        I18n.select("no")
        assertEquals("nb", I18n.locale)
        I18n.select("xx")
        assertEquals("cs", I18n.locale)
    }

    @Test
    fun errorCodesHaveTheirMessageAndUnknownOnesTheGenericOne() {
        I18n.select("en")
        assertEquals("Wrong username or password.", trError("invalid_credentials"))
        assertEquals("Something went wrong. Please try again.", trError("no_such_code"))
        assertEquals("Something went wrong. Please try again.", trError(null))
    }

    @Test
    fun theThemeParsesShortLongAlphaAndRgbaColoursAndRemRadii() = runBlocking {
        StandIn.mock().use { server ->
            server.enqueue(MockResponse.Builder().body("""{"variables": {"bgMain": "#fff",
                "textMain": "rgba(255, 0, 0, 0.5)", "primary": "#DB277780", "radius": "1rem"}}""").build())
            WebTheme.refresh()
        }
        val scheme = WebTheme.colorScheme()!!
        assertEquals(Color.White, scheme.background)
        assertEquals(Color(1f, 0f, 0f, 0.5f), scheme.onBackground)
        assertEquals(Color(0x80DB2777), scheme.primary)
        // The reply sends no secondary colour, and the scheme is expected to reuse primary for it.
        assertEquals(scheme.primary, scheme.secondary)
        assertEquals(RoundedCornerShape(16.dp), WebTheme.shapes()!!.medium)
    }

    @Test
    fun blankTranslationsFallBackToTheBaseTexts() {
        // A blank or empty translated field counts as missing. The title " " gives the base
        // "Stránka", and the null content with no base content gives "". The game keeps its
        // translated description "Text" because only its title is empty.
        val page = CmsPage("p", "p", "Stránka", null, translations = mapOf("en" to PageText(" ", null)))
        assertEquals("Stránka", page.localizedTitle("en"))
        assertEquals("", page.localizedContent("en"))
        val game = Game("g", "Hra", "Popis", translations = mapOf("en" to GameText(title = "", description = "Text")))
        assertEquals("Hra", game.localTitle("en"))
        assertEquals("Text", game.localDescription("en"))
        val video = Video("v", "Video", "Popis", videoUrl = "u", translations = mapOf("en" to VideoText(" ", null)))
        assertEquals("Video", video.localTitle("en"))
        assertEquals("Popis", video.localDescription("en"))
    }

    @Test
    fun subtitlesAreTheUiLanguagesTrackByItsOwnUrlOrTheApiAddress() {
        // The id "v 1" holds a space. The English track has no URL, so its URL is built from
        // Api.baseUrl with the id encoded as "v%201". The Czech track keeps its own URL, and
        // German has no track, which gives null.
        val video = Video("v 1", "V", videoUrl = "u",
            subtitles = listOf(SubtitleTrack("cs", "http://x/cs.vtt"), SubtitleTrack("en")))
        assertEquals("http://x/cs.vtt", subtitleFor(video, "cs"))
        assertEquals(Api.baseUrl + "subtitles/v%201/en.vtt", subtitleFor(video, "en"))
        assertNull(subtitleFor(video, "de"))
    }

    @Test
    fun aFailedLikeKeepsTheShownCount() = runBlocking {
        val likes = mutableStateOf(3)
        StandIn.mock().use { server ->
            server.enqueue(MockResponse.Builder().code(500).build())
            // LikeVideo is invoked directly in the test's coroutine against a 500 reply, and
            // whatever it shows meanwhile, the count must end at the original 3.
            LikeVideo(Video("v1", "V", videoUrl = "u"), likes).invoke(CoroutineScope(coroutineContext))
        }
        assertEquals(3, likes.value)
    }
}

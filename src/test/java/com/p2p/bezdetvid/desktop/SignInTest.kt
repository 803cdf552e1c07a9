/*
 * Tests sign-in and sign-out. It covers username and password through the dialog, a failed login
 * that keeps the session, a 401 that clears it, SSO through to the profile, SSO denial codes,
 * error mapping in the token exchange, and a child's picture sign-in. UI tests compose App against
 * the StandIn server. The SSO error tests put a MockWebServer on its port instead.
 */
package com.p2p.bezdetvid.desktop

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.RecordedRequest
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** Password, SSO and picture sign-in, sign out, and the language kept with the account. */
@OptIn(ExperimentalTestApi::class)
class SignInTest {
    @BeforeEach fun start() = StandIn.start()
    @AfterEach fun stop() = StandIn.stop()

    @Test
    fun aWrongPasswordShowsItsMessageAndTheRightOneSignsIn() = runComposeUiTest {
        setContent { App() }
        waitFor("Barevný svět")
        onNodeWithText("Barevný svět").performClick()
        waitFor("Video nelze přehrát.")
        onNodeWithText("Přihlásit se").performClick()
        // The video surface would draw over the dialog, so it leaves while the dialog is up.
        onNodeWithText("Video nelze přehrát.").assertDoesNotExist()
        // Fields are matched by their label text together with a set-text action, so the match is
        // the editable field and not another node with that text.
        onNode(hasSetTextAction() and hasText("Uživatelské jméno")).performTextInput("tom")
        val password = onNode(hasSetTextAction() and hasText("Heslo"))
        password.performTextInput("wrong")
        onNodeWithText("Přihlásit").performClick()
        waitFor("Špatné jméno nebo heslo.")
        // performTextReplacement swaps "wrong" for "tom123" instead of appending to it.
        password.performTextReplacement("tom123")
        onNodeWithText("Přihlásit").performClick()
        waitUntil(timeoutMillis = 10_000) { Session.user?.username == "tom" }
        // tom's saved language applies on sign-in.
        waitFor("Sign out")
        onNodeWithText("The video can't be played.").assertExists()
    }

    @Test
    fun aFailedSignInKeepsTheSessionAndA401ElsewhereSignsOut() = runBlocking {
        StandIn.signIn("anna", "anna123")
        // A rejected login raises ApiException with code "invalid_credentials" and leaves the
        // current session, anna, in place.
        assertEquals("invalid_credentials", assertFailsWith<ApiException> { Api.login("anna", "nope") }.code)
        assertEquals("anna", Session.user?.username)
        // The server rejects this token, so Api.me answers "unauthorized", and that reply by
        // itself signs the session out, clearing both user and token.
        Session.signIn(Account(id = "x", username = "x", token = "tok-expired"))
        assertEquals("unauthorized", assertFailsWith<ApiException> { Api.me() }.code)
        assertNull(Session.user)
        assertNull(Session.token)
    }

    @Test
    fun ssoSignsInThroughTheBrowserAndShowsTheProfile() = runComposeUiTest {
        setContent { App() }
        onNodeWithText("Přihlásit se").performClick()
        waitFor("🔐 Přihlásit přes SSO")
        // Nothing is typed between this click and the profile, so the whole SSO round trip has to
        // finish on its own against the StandIn server. Signing out afterwards must clear
        // Session.token.
        onNodeWithText("🔐 Přihlásit přes SSO").performClick()
        waitFor("🦊 Jana Nováková")
        onNodeWithText("Upravit profil").assertExists()
        onNodeWithText("Odhlásit se").performClick()
        waitFor("Přihlásit se")
        assertNull(Session.token)
    }

    @Test
    fun aDenialFromTheProviderKeepsItsReasonAndOtherErrorsBecomeSsoFailed() = runBlocking {
        // deny replaces the StandIn server with a mock that answers every request with a 302 to
        // the local callback. The redirect carries error=access_denied, the given
        // error_description and the state copied from the request's query.
        fun deny(description: String) = StandIn.mock().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val state = request.url.queryParameter("state")
                    return MockResponse.Builder().code(302).addHeader("Location",
                        "http://127.0.0.1:47863/callback?error=access_denied&error_description=$description&state=$state").build()
                }
            }
        }
        // The description "parent_denied" becomes the SsoException code as it is, while any other,
        // here "other", leaves plain "access_denied". Each use block closes its server after the
        // one sign-in.
        deny("parent_denied").use { assertEquals("parent_denied", assertFailsWith<SsoException> { SsoLogin.signIn() }.code) }
        deny("other").use { assertEquals("access_denied", assertFailsWith<SsoException> { SsoLogin.signIn() }.code) }
    }

    @Test
    fun theTokenExchangeMapsA5xxAndAMissingIdToken() = runBlocking {
        // Queues one reply, runs SsoTokenExchange directly and returns the code of the
        // SsoException it must throw.
        suspend fun exchange(reply: MockResponse) = StandIn.mock().use { server ->
            server.enqueue(reply)
            assertFailsWith<SsoException> { SsoTokenExchange("code", "verifier").invoke(CoroutineScope(coroutineContext)) }.code
        }
        // 503 is at least 500, so it maps to "sso_unavailable". The 200 reply on the next line
        // parses as a JSON object but has no id_token, so it maps to "sso_failed".
        assertEquals("sso_unavailable", exchange(MockResponse.Builder().code(503).build()))
        assertEquals("sso_failed", exchange(MockResponse.Builder().body("""{"access_token":"a"}""").build()))
    }

    @Test
    fun aChildSignsInWithPicturesAfterAWrongOne() = runComposeUiTest {
        setContent { App() }
        onNodeWithText("🧒 Přihlášení pro děti").performClick()
        // Clicking "Najít třídu" while the code field is still empty shows the prompt for a class
        // code first.
        onNodeWithText("Najít třídu").performClick()
        waitFor("Zadejte kód třídy.")
        onAllNodes(hasSetTextAction()).onFirst().performTextInput("zelena7")
        onNodeWithText("Najít třídu").performClick()
        waitFor("Eliška")
        onNodeWithText("Eliška").performClick()
        // The order of pictures counts: sun then cat is refused, while cat then sun below signs
        // Eliška in.
        onNodeWithContentDescription("sun").performClick()
        onNodeWithContentDescription("cat").performClick()
        onNodeWithText("Přihlásit").performClick()
        waitFor("Obrázky nesouhlasí, zkus to znovu.")
        onNodeWithContentDescription("cat").performClick()
        onNodeWithContentDescription("sun").performClick()
        onNodeWithText("Přihlásit").performClick()
        waitUntil(timeoutMillis = 10_000) { Session.user?.username == "Eliška" }
        waitFor("🎬 Videa")
    }
}

/*
 * Signs a desktop user in through an OAuth authorization-code flow with PKCE. signIn opens the
 * system browser on the authorize page and waits for the redirect on a one-shot HTTP server bound
 * to the loopback address. The callback handler and the waiting coroutine share a
 * CompletableDeferred, and the handler completes it only when the returned state matches. The code
 * is then exchanged for tokens off the main thread and passed to Api.loginOidc, and the server is
 * stopped on every exit path.
 */
package com.p2p.bezdetvid.desktop

import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Desktopový login přes SSO. Otevře výchozí systémový prohlížeč a loopback
 * callback zachytí na vlastním HTTP serveru.
 */
object SsoLogin {
    private const val ISSUER = "https://login.example"
    // BEZDETVID_SSO replaces the sign-in service's base, for the authorize page and the token exchange.
    internal val SSO_BASE: String? = System.getenv("BEZDETVID_SSO")?.trimEnd('/')
    /**
     * Used only to build the authorize URL. Trimming the trailing slash from SSO_BASE keeps the
     * joined path to a single slash.
     */
    private val PUBLIC_URL = SSO_BASE ?: "https://portal.example"
    const val CLIENT_ID = "YOUR_CLIENT_ID"
    private const val PORT = 47863
    /**
     * Must match the port the server binds in signIn, because the authorize request advertises
     * this URI as the redirect target.
     */
    internal const val REDIRECT_URI = "http://127.0.0.1:$PORT/callback"
    const val ACCOUNT_DELETE_URL = "https://account.example/smazat"

    private val rnd = SecureRandom()

    /**
     * URL-safe Base64 without padding lets these values go into query strings unescaped. The 32
     * SHA-256 bytes become 43 characters.
     */
    private fun b64(bytes: ByteArray) =
        Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    /**
     * Encodes n random bytes, so 48 bytes give a 64-character verifier.
     */
    private fun random(n: Int): String {
        val b = ByteArray(n); rnd.nextBytes(b); return b64(b)
    }

    private fun enc(v: String) = java.net.URLEncoder.encode(v, "UTF-8")

    private fun page(title: String, text: String): ByteArray = """<!doctype html><html lang="cs"><head><meta charset="utf-8"><title>$title</title>
        <style>body{font-family:system-ui,sans-serif;background:#f1f5f9;display:flex;min-height:100vh;align-items:center;justify-content:center;margin:0}
        div{background:#fff;border-radius:20px;padding:32px;max-width:420px;text-align:center;box-shadow:0 10px 40px rgba(0,0,0,.15)}</style></head>
        <body><div><h1>$title</h1><p>$text</p></div></body></html>""".toByteArray()

    suspend fun signIn(): Account {
        val verifier = random(48)
        // The S256 challenge hashes the verifier's bytes. Only the verifier itself is later given
        // to the token exchange.
        val challenge = b64(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
        val state = random(24)
        val nonce = random(24)

        val result = CompletableDeferred<Map<String, String>>()
        // Because the port is fixed, a concurrent sign-in or another process holding it fails fast
        // with sso_port_busy.
        val server = try {
            HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0)
        } catch (e: IOException) {
            throw SsoException("sso_port_busy")
        }
        server.createContext("/callback") { ex ->
            val params = (ex.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
                .associate { val (k, v) = it.split("=", limit = 2)
                    java.net.URLDecoder.decode(k, "UTF-8") to java.net.URLDecoder.decode(v, "UTF-8") }
            val ok = params["state"] == state && params["code"] != null
            val body = if (ok) page("\u2705 ${I18n.t("auth.ssoDesktopDoneTitle")}", I18n.t("auth.ssoDesktopDoneText"))
                       else page("\u26a0\ufe0f ${I18n.t("errors.sso_failed")}", I18n.t("auth.ssoDesktopDoneText"))
            ex.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
            // The deferred is completed whenever state matches, even without a code, so provider
            // errors still reach signIn. Requests carrying another state leave it waiting.
            if (params["state"] == state) result.complete(params)
        }
        server.start()
        try {
            val authUrl = "$PUBLIC_URL/sso/authorize?response_type=code&client_id=${enc(CLIENT_ID)}" +
                "&redirect_uri=${enc(REDIRECT_URI)}&scope=${enc("openid profile family rules")}" +
                "&state=$state&nonce=$nonce&code_challenge=$challenge&code_challenge_method=S256"
            openInBrowser(authUrl)

            // Waits up to 300000 ms, which is five minutes. A timeout is reported as
            // invalid_state.
            val params = withTimeoutOrNull(300_000) { result.await() }
                ?: throw SsoException("invalid_state")
            params["error"]?.let { err ->
                val d = params["error_description"]
                // access_denied with a listed description passes that description through. Any
                // other access_denied stays as is, and every other error becomes sso_failed.
                val code = if (err == "access_denied" && d != null &&
                    d in setOf("parent_approval_pending", "parent_denied", "account_not_allowed", "service_blocked")) d
                               else if (err == "access_denied") err else "sso_failed"
                throw SsoException(code)
            }
            val code = params["code"] ?: throw SsoException("sso_failed")

            // Výměna code za tokeny běží mimo hlavní vlákno.
            val tokens = withContext(Dispatchers.IO, SsoTokenExchange(code, verifier))
            // A missing access_token aborts with sso_failed. expires_in defaults to 900 when it is
            // absent or not an integer.
            return Api.loginOidc(NativeSignIn(
                clientId = CLIENT_ID,
                idToken = tokens["id_token"]!!.jsonPrimitive.content,
                accessToken = tokens["access_token"]?.jsonPrimitive?.content
                    ?: throw SsoException("sso_failed"),
                refreshToken = tokens["refresh_token"]?.jsonPrimitive?.content,
                nonce = nonce,
                expiresIn = tokens["expires_in"]?.jsonPrimitive?.intOrNull ?: 900
            ))
        } finally {
            // Stopping with zero delay frees the port for the next attempt.
            server.stop(0)
        }
    }
}

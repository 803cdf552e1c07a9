package com.p2p.bezdetvid.desktop

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Bearer request against the shared [Api] transport.
 * Returns body text on 2xx; throws [ApiException]. A 401 for anything
 * but the login call while a token is held signs the session out.
 * Authorization is sent whenever a session token exists.
 *
 * Posts ALWAYS carry a body (JSON or empty).
 */
internal class ApiCall(
    private val path: String,
    private val method: String,
    private val body: String?,
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        val b = Request.Builder()
            .url(Api.baseUrl + path)
            // Mirror the active UI language.
            .header("Accept-Language", I18n.locale)
        // The header is omitted entirely when no token is held.
        Session.token?.let { b.header("Authorization", "Bearer $it") }
        val req = body?.toRequestBody(Api.jsonType)
            ?: if (method == "POST") "".toRequestBody(Api.jsonType) else null
        b.method(method, req)
        return try {
            Api.http.newCall(b.build()).execute().use { res ->
                val text = res.body.string()
                // Login is excluded so a failed sign-in attempt does not sign out an existing
                // session.
                if (res.code == 401 && Session.token != null && !path.startsWith("login")) {
                    Session.signOut()
                }
                if (res.isSuccessful) text
                else {
                    // A body that is not JSON or lacks a string detail falls back to the "generic"
                    // code.
                    val code = runCatching {
                        Api.json.parseToJsonElement(text).jsonObject["detail"]?.jsonPrimitive?.content
                    }.getOrNull() ?: "generic"
                    throw ApiException(code)
                }
            }
        } catch (e: ApiException) {
            throw e
        } catch (e: Exception) {
            throw ApiException("network")
        }
    }
}

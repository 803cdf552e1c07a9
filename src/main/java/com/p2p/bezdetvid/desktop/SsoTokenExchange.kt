package com.p2p.bezdetvid.desktop

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import okhttp3.FormBody
import okhttp3.Request
import java.io.IOException

/** Exchange an OAuth authorization code plus its PKCE verifier for tokens;
 *  the reply must carry an `id_token`. */
internal class SsoTokenExchange(
    private val code: String,
    private val verifier: String?,
) : suspend (CoroutineScope) -> JsonObject {
    override suspend fun invoke(scope: CoroutineScope): JsonObject {
        val body = FormBody.Builder()
            .add("grant_type", "authorization_code")
            .add("code", code)
            .add("redirect_uri", SsoLogin.REDIRECT_URI)
            .add("code_verifier", verifier!!)
            .add("client_id", SsoLogin.CLIENT_ID)
            .build()
        try {
            val res = Api.http.newCall(Request.Builder().url((SsoLogin.SSO_BASE ?: "https://sso.example") + "/api/sso/oauth/token").post(body).build()).execute()
            return res.use {
                // Any 5xx reply maps to sso_unavailable; other failures, including a 2xx without
                // id_token, map to sso_failed.
                if (it.code >= 500) throw SsoException("sso_unavailable")
                // An empty or blank body is parsed as "{}", so it fails the id_token check below
                // instead of throwing a parse error; a body that is not a JSON object is sso_failed too.
                val data = it.body?.string().orEmpty().ifBlank { "{}" }
                    .let { text -> runCatching { Api.json.parseToJsonElement(text).jsonObject }.getOrNull() } ?: throw SsoException("sso_failed")
                if (!it.isSuccessful || data["id_token"] == null) throw SsoException("sso_failed")
                data
            }
        } catch (e: IOException) {
            // Network failures are reported the same way as a 5xx reply.
            throw SsoException("sso_unavailable")
        }
    }
}

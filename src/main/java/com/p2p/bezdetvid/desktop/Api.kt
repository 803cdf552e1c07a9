/*
 * Wraps the platform's REST API for the desktop client: each public suspend method builds a
 * relative path and optional JSON body, hands them to call, which runs ApiCall on the IO
 * dispatcher, and decodes the returned text with the shared lenient Json instance. All requests
 * share one OkHttpClient whose interceptor stamps USER_AGENT on them. CMS pages are the one
 * response written to disk, so they can still be served when the server answers with an error. Ids
 * and usernames in paths are percent-encoded with spaces as %20.
 */
package com.p2p.bezdetvid.desktop

import java.io.File
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

// ----- HTTP wrapper --------------------------------------------------------

object Api {
    internal val baseUrl: String = (System.getenv("BEZDETVID_API") ?: "https://web-dv.eu/api/")
        .let { if (it.endsWith("/")) it else "$it/" }

    /**
     * Unknown server fields are skipped when decoding, and null properties are left out of encoded
     * request bodies.
     */
    val json = Json { ignoreUnknownKeys = true; explicitNulls = false }
    internal val jsonType = "application/json; charset=utf-8".toMediaType()

    /**
     * Connects time out after 15 seconds and reads after 30; the interceptor overwrites any
     * User-Agent header already on the request.
     */
    val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder()
                .header("User-Agent", USER_AGENT)
                .build())
        }
        .build()

    // Last-known-good CMS cache, used when the server answers with an error.
    private val cmsCache = File(System.getenv("LOCALAPPDATA") ?: System.getProperty("user.home"), "BezDetVid/cms_pages.json")

    /**
     * ApiCall takes the path before the method, the reverse of this signature, so keep the
     * argument order when editing.
     */
    internal suspend fun call(method: String, path: String, body: String? = null): String =
        withContext(Dispatchers.IO, ApiCall(path, method, body))

    // Theme CMS pages, with fallback to the last cache.
    suspend fun cmsPages(): List<CmsPage> {
        return try {
            val txt = call("GET", "cms/pages")
            json.decodeFromString<List<CmsPage>>(txt).also {
                // The cache is written only after the text decoded, so it never holds a body that
                // failed to parse; disk errors are swallowed so they can't fail the request.
                runCatching { cmsCache.parentFile.mkdirs(); cmsCache.writeText(txt, Charsets.UTF_8) }
            }
        } catch (e: ApiException) {
            // Only ApiException falls back; if the cache is missing or unreadable, the original
            // server error is rethrown instead of the file error.
            runCatching { json.decodeFromString<List<CmsPage>>(cmsCache.readText(Charsets.UTF_8)) }.getOrElse { throw e }
        }
    }

    // Active theme payload, returned raw.
    suspend fun activeTheme(): JsonObject = json.decodeFromString(call("GET", "themes/active"))

    suspend fun videos(): List<Video> = json.decodeFromString(call("GET", "videos"))

    suspend fun me(): Account = json.decodeFromString(call("GET", "me"))

    // Presence heartbeat; returns the current restriction state.
    suspend fun heartbeat(): Restriction =
        json.decodeFromString<HeartbeatResult>(call("POST", "me/heartbeat")).restriction ?: Restriction()

    /**
     * The username is trimmed but the password is sent exactly as typed.
     */
    suspend fun login(username: String, password: String): Account =
        json.decodeFromString(call("POST", "login", json.encodeToString(LoginBody(username.trim(), password))))

    // Public lookup of a class by its code.
    suspend fun kidsClass(code: String): KidsClass =
        json.decodeFromString(call("GET", "kids/class?code=" + URLEncoder.encode(code, "UTF-8")))

    // Picture login: the class code, the picked child and the chosen pictures.
    suspend fun loginPicture(code: String, childId: String, pictures: List<String>): Account =
        json.decodeFromString(call("POST", "login/picture", json.encodeToString(
            PictureBody(code, childId, pictures))))

    /**
     * Encoded the same way as enc, so "ann lee" becomes "favorites/ann%20lee".
     */
    suspend fun favorites(username: String): List<Video> =
        json.decodeFromString(call("GET", "favorites/" + URLEncoder.encode(username, "UTF-8").replace("+", "%20")))

    suspend fun addFavorite(videoId: String) {
        call("POST", "favorites", json.encodeToString(FavoriteBody(videoId)))
    }

    suspend fun like(videoId: String): Int {
        val txt = call("POST", "videos/" + URLEncoder.encode(videoId, "UTF-8") + "/like")
        // Reading the primitive's content accepts both 5 and "5"; a missing or non-numeric likes
        // field yields 0.
        return json.parseToJsonElement(txt).jsonObject["likes"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0
    }

    suspend fun reactions(videoId: String): List<VideoReaction> =
        json.decodeFromString(call("GET", "videos/${enc(videoId)}/reactions"))

    suspend fun react(videoId: String, emoji: String) {
        call("POST", "videos/${enc(videoId)}/react", json.encodeToString(ReactionBody(emoji)))
    }

    suspend fun comments(videoId: String): List<VideoComment> =
        json.decodeFromString(call("GET", "videos/${enc(videoId)}/comments"))

    suspend fun addComment(videoId: String, text: String): CommentResult =
        json.decodeFromString(call("POST", "videos/${enc(videoId)}/comments", json.encodeToString(CommentBody(text))))

    suspend fun report(videoId: String, reason: String, note: String) {
        call("POST", "videos/${enc(videoId)}/report", json.encodeToString(ReportBody(reason, note)))
    }

    /**
     * Builds an absolute URL without contacting the server; lang is appended unencoded.
     */
    fun subtitleUrl(videoId: String, lang: String): String =
        baseUrl + "subtitles/" + URLEncoder.encode(videoId, "UTF-8").replace("+", "%20") + "/" + lang + ".vtt"


    // Reads the sso_enabled flag from the platform config; false on any failure.
    suspend fun ssoEnabled(): Boolean = runCatching {
        // Only a JSON true or the string "true" counts; a network error, non-object body or
        // missing key gives false.
        json.parseToJsonElement(call("GET", "config")).jsonObject["sso_enabled"]?.jsonPrimitive?.content == "true"
    }.getOrDefault(false)

    // OIDC sign-in: posts the identity from the provider's sign-in to our backend.
    suspend fun loginOidc(body: NativeSignIn): Account =
        json.decodeFromString(call("POST", "login/oidc", json.encodeToString(body)))

    /**
     * URLEncoder targets form encoding and turns spaces into '+', which a path would read as a
     * literal plus, so they become %20.
     */
    private fun enc(id: String) = URLEncoder.encode(id, "UTF-8").replace("+", "%20")

    // Games catalog.
    suspend fun games(): List<Game> = json.decodeFromString(call("GET", "games"))

    /**
     * Listings follow the current I18n.locale, so they must be refetched after the locale changes.
     */
    suspend fun courses(): List<CourseSummary> =
        json.decodeFromString(call("GET", "courses?lang=${enc(I18n.locale)}"))

    suspend fun course(id: String): Course =
        json.decodeFromString(call("GET", "courses/${enc(id)}?lang=${enc(I18n.locale)}"))

    suspend fun lessonDone(courseId: String, lessonId: String, score: Int, total: Int) {
        call("POST", "courses/${enc(courseId)}/lessons/${enc(lessonId)}/done",
            json.encodeToString(LessonScore(score, total)))
    }

    // Stores the account's locale preference on the server.
    suspend fun saveLocale(locale: String) {
        // A partial PATCH that sends only the locale field.
        call("PATCH", "me", json.encodeToString(LocaleBody(locale)))
    }

}

/**
 * User-Agent for desktop client HTTP requests.
 * Version is read from the VERSION resource file, falling back to the
 * jpackage app version property and then to "dev".
 * Format: BezDetVid-Windows/{version} (https://app.example)
 */
val APP_VERSION: String = run {
    // The VERSION resource is looked up through this file's class loader and trimmed to drop a
    // trailing newline.
    object {}.javaClass.getResource("/VERSION")?.readBytes()?.toString(Charsets.UTF_8)?.trim()
        ?: System.getProperty("jpackage.app-version")
        ?: "dev"
}

/**
 * Computed once at load, so every request in a session carries the same version.
 */
val USER_AGENT = "BezDetVid-Windows/$APP_VERSION (https://app.example)"

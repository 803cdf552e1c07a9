package com.p2p.bezdetvid.desktop

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/** Remote images fetched over [Api.http], decoded with Skia and kept in memory by url. */
object Thumbnails {
    private val cache = ConcurrentHashMap<String, ImageBitmap>()

    /** Null when the image can't be fetched or decoded; a failure is not cached, so it is tried again. */
    suspend fun load(url: String): ImageBitmap? = cache[url] ?: withContext(Dispatchers.IO) {
        runCatching {
            Api.http.newCall(Request.Builder().url(url).build()).execute().use { res ->
                if (!res.isSuccessful) null
                else org.jetbrains.skia.Image.makeFromEncoded(res.body.bytes()).toComposeImageBitmap()
            }
        }.getOrNull()?.also { cache[url] = it }
    }
}

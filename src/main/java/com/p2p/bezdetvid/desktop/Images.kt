/*
 * Decodes the bundled logo once on first use, and shows remote images loaded through Thumbnails
 * inside a grey box. RemoteImage starts with no bitmap, and a change of url relaunches the loader.
 */
package com.p2p.bezdetvid.desktop

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale

/**
 * Logo aplikace jako ImageBitmap (lazy — dekódování z PNG v resources).
 */
val appLogo: ImageBitmap by lazy {
    // The !! throws NullPointerException on first access if /logo.png is not on the classpath; use
    // closes the stream after reading.
    val bytes = Thumbnails::class.java.getResourceAsStream("/logo.png")!!.use { it.readBytes() }
    org.jetbrains.skia.Image.makeFromEncoded(bytes).toComposeImageBitmap()
}

/**
 * Zobrazí vzdálený obrázek načtený přes [Thumbnails]; dokud není k dispozici,
 * vykreslí se jen podklad.
 */
@Composable
fun RemoteImage(url: String?, modifier: Modifier = Modifier, contentScale: ContentScale = ContentScale.Crop) {
    val image by produceState<ImageBitmap?>(initialValue = null, url) {
        // A null or blank url skips loading and sets the value to null, so only the background is
        // drawn.
        value = if (url.isNullOrBlank()) null else Thumbnails.load(url)
    }
    Box(modifier.background(Color(0xFFE5E7EB)), contentAlignment = Alignment.Center) {
        image?.let {
            // matchParentSize does not size the Box itself, so the caller's modifier sets the area
            // that the image fills.
            Image(
                bitmap = it,
                contentDescription = null,
                contentScale = contentScale,
                modifier = Modifier.matchParentSize()
            )
        }
    }
}

/*
 * Holds one video's metadata, decoded by kotlinx.serialization with JSON key source_url mapped to
 * sourceUrl. Helpers pick locale text with fallback and build a flat search string.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Video(
    val id: String,
    val title: String,
    val description: String? = null,
    val thumbnailUrl: String? = null,
    val videoUrl: String,
    val category: String? = null,
    val age: String? = null,
    val language: String? = null,
    val author: String? = null,
    val license: String? = null,
    @SerialName("source_url") val sourceUrl: String? = null,
    val likes: Int? = 0,
    val translations: Map<String, VideoText>? = null,
    val subtitles: List<SubtitleTrack>? = null
) {
    fun localTitle(locale: String): String {
        val translated = translations?.get(locale)?.title
        // A missing or blank translation falls back to the base title.
        return if (translated.isNullOrBlank()) title else translated
    }

    fun localDescription(locale: String): String? {
        val translated = translations?.get(locale)?.description
        return if (translated.isNullOrBlank()) description else translated
    }

    /**
     * Null parts become empty strings, so the result can hold runs of spaces.
     */
    fun searchText(): String = buildString {
        append(title).append(' ')
        append(description ?: "").append(' ')
        append(author ?: "")
        // Appends every translation, not only one locale, so search matches text in any language.
        translations?.values?.forEach {
            append(' ')
            append(it.title ?: "").append(' ')
            append(it.description ?: "")
        }
    }
}

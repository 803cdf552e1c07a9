/*
 * Holds a serializable CMS page whose getters return the locale's translated text, falling back to
 * the base fields when that translation is missing or blank.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** CMS page */
@Serializable
data class CmsPage(
    val id: String,
    val slug: String,
    val title: String,
    val content: String? = "",
    val url: String? = null,
    @SerialName("parent_id") val parentId: String? = null,
    val translations: Map<String, PageText>? = null,
) {
    fun localizedTitle(locale: String): String =
        translations?.get(locale)?.title?.takeIf { it.isNotBlank() } ?: title

    /**
     * When no usable translation exists and the base content is null, this returns an empty
     * string.
     */
    fun localizedContent(locale: String): String =
        translations?.get(locale)?.content?.takeIf { it.isNotBlank() } ?: (content ?: "")
}

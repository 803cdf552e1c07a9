/*
 * Serializable optional title and description; each defaults to null, so decoding tolerates a
 * missing field.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

@Serializable
data class VideoText(
    val title: String? = null,
    val description: String? = null
)

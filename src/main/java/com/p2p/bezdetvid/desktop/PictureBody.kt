/*
 * Serializable payload that pairs a code and a child id with a list of picture strings.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

@Serializable
data class PictureBody(
    val code: String,
    val childId: String,
    val pictures: List<String>,
)

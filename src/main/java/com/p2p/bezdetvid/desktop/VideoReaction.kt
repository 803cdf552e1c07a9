/*
 * Wraps a single emoji string in a kotlinx-serializable data class.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

@Serializable
data class VideoReaction(
    val emoji: String
)

package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

/** A listed comment under a video: who wrote it and what. */
@Serializable
data class VideoComment(val id: String, val author: String = "", val text: String)

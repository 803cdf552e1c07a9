package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

/** A subtitle track (only `lang` is strictly required). */
@Serializable
data class SubtitleTrack(val lang: String, val url: String? = null)

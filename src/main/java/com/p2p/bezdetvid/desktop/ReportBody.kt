/*
 * Report payload for kotlinx.serialization: reason is required, and note falls back to its default
 * when absent from input.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

@Serializable
internal data class ReportBody(
    val reason: String,
    val note: String = "",
)

/*
 * Serializable record of three optional strings, each defaulting to null when absent from input.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

@Serializable
data class ProfilePreset(
    val key: String? = null,
    val emoji: String? = null,
    val color: String? = null,
)

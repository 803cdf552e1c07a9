package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

/**
 * Access restriction state for a profile.
 *
 * @property locked whether access is currently blocked
 * @property until when the current restriction ends
 * @property usedMinutes minutes already used
 * @property limitMinutes minutes allowed
 */
@Serializable
data class Restriction(
    val locked: Boolean = false,
    val reason: String? = null,
    val message: String? = null,
    val until: String? = null,
    val usedMinutes: Int? = null,
    val limitMinutes: Int? = null,
)

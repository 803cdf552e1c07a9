/*
 * Serializable avatar choice; preset defaults to null, so decoding tolerates its absence.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

@Serializable
data class KidAvatar(val preset: String? = null)

/*
 * Holds a single emoji string as a payload that kotlinx.serialization can encode and decode.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

@Serializable
internal data class ReactionBody(val emoji: String)

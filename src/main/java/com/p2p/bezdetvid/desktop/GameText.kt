/*
 * Serializable text whose title, description and rules may each be absent, decoding as null.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

@Serializable
data class GameText(val title: String? = null, val description: String? = null, val rules: String? = null)

/*
 * Serializable state with one status string, which decodes as "ready" when absent.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

@Serializable
data class GameState(val status: String = "ready")

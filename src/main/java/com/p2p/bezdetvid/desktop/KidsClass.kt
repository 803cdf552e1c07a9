/*
 * Serializable named group of children; a missing children list decodes as empty.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

@Serializable
data class KidsClass(
    val groupName: String,
    val children: List<KidChild> = emptyList()
)

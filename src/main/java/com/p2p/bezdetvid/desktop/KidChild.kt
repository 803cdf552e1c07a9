/*
 * Serializable child record: id and name are required, while avatar and pictureCount default to
 * null.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

@Serializable
data class KidChild(
    val id: String,
    val name: String,
    val avatar: KidAvatar? = null,
    val pictureCount: Int? = null,
)

/*
 * Holds a single video id, serialized under the field name video_id.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class FavoriteBody(
    @SerialName("video_id") val videoId: String
)

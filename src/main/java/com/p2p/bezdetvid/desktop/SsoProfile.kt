package com.p2p.bezdetvid.desktop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A profile returned by SSO; every field is optional. */
@Serializable
data class SsoProfile(val name: String? = null, val preset: ProfilePreset? = null, @SerialName("edit_url") val editUrl: String? = null)

/*
 * Holds one account as decoded from JSON, mapping the snake_case keys account_type and age_band.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and username must be present in the JSON; a missing role becomes user, and any other
 * missing field becomes null.
 */
@Serializable
data class Account(
    val id: String,
    val username: String,
    val role: String = "user",
    val locale: String? = null,
    @SerialName("account_type") val accountType: String? = null,
    @SerialName("age_band") val ageBand: String? = null,
    val token: String? = null,
    val profile: SsoProfile? = null,
)

package com.p2p.bezdetvid.desktop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The identity from the provider's sign-in, posted to our backend's OIDC login. */
@Serializable
data class NativeSignIn(
    @SerialName("client_id") val clientId: String,
    @SerialName("id_token") val idToken: String,
    @SerialName("access_token") val accessToken: String,
    @SerialName("refresh_token") val refreshToken: String? = null,
    val nonce: String,
    @SerialName("expires_in") val expiresIn: Int,
)

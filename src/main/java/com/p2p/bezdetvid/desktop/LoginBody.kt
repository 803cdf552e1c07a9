/*
 * Serializable username and password pair, both required, visible only inside this module.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

@Serializable
internal data class LoginBody(val username: String, val password: String)

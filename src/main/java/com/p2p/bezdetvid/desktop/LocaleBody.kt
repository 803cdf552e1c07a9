/*
 * Serializable wrapper around one required locale string, visible only inside this module.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

@Serializable
internal data class LocaleBody(val locale: String)

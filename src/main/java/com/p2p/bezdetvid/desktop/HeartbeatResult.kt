/*
 * Carries an optional Restriction for kotlinx.serialization; when the field is absent, it decodes
 * as null.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

@Serializable
data class HeartbeatResult(val restriction: Restriction? = null)

/*
 * Serializable pair of score and total, both defaulting to zero when omitted.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

@Serializable
data class LessonScore(val score: Int = 0, val total: Int = 0)

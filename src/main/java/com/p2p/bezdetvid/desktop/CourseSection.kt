/*
 * Serializable record of a section's heading, body text and optional tip.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

/**
 * Because tip defaults to null, input may omit it.
 */
@Serializable
data class CourseSection(val heading: String, val text: String, val tip: String? = null)

/*
 * Holds one course as a serializable record: its lessons, plus LessonScore values keyed by string,
 * with defaults for omitted fields.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

/**
 * Only id and title lack defaults, so decoding input without either fails; absent age or color
 * becomes null.
 */
@Serializable
data class Course(
    val id: String,
    val audience: String = "kids",
    val age: String? = null,
    val icon: String = "🛡️",
    val color: String? = null,
    val title: String,
    val description: String = "",
    val lessons: List<Lesson> = emptyList(),
    val progress: Map<String, LessonScore> = emptyMap(),
)

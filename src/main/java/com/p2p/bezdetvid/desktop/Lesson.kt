/*
 * Serializable lesson record; missing minutes, sections or quiz decode to zero or empty lists.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

@Serializable
data class Lesson(
    val id: String,
    val title: String,
    val minutes: Int = 0,
    val sections: List<CourseSection> = emptyList(),
    val quiz: List<QuizQuestion> = emptyList()
)

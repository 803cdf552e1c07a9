package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

// Краткое описание курса: аудитория, оформление плитки и счётчики уроков,
// минут и пройденных уроков.

@Serializable
data class CourseSummary(
    val id: String,
    val audience: String = "kids",
    val age: String? = null,
    val icon: String = "🛡️",
    val color: String? = null,
    val title: String,
    val description: String = "",
    val lessons: Int = 0,
    val minutes: Int = 0,
    val done: Int = 0,
)

/*
 * Serializable record whose question, options and correct fields are required, while explanation
 * may be omitted.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

@Serializable
data class QuizQuestion(
    val question: String,
    val options: List<String>,
    val correct: Int,
    val explanation: String = "",
)

/*
 * Describes one game as a serializable record with defaults for missing fields, and picks
 * locale-specific title and description text, falling back to the base fields.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Game(
    val id: String,
    val title: String,
    val description: String = "",
    val rules: String = "",
    val icon: String = "🎮",
    @SerialName("play_minutes") val playMinutes: Int = 20,
    @SerialName("break_minutes") val breakMinutes: Int = 30,
    val age: String = "6+",
    val translations: Map<String, GameText>? = null,
    val state: GameState? = null,
) {
    /**
     * A missing locale entry or a blank translated title yields the base title.
     */
    fun localTitle(locale: String): String {
        val tr = translations?.get(locale)
        return tr?.title?.takeIf { it.isNotBlank() } ?: title
    }
    /**
     * A blank or absent translated description likewise falls back to description.
     */
    fun localDescription(locale: String): String {
        val tr = translations?.get(locale)
        return tr?.description?.takeIf { it.isNotBlank() } ?: description
    }

    companion object
}

/*
 * Holds the server theme as a flat map of variable names to strings and turns it into Material
 * colours and shapes on demand. At startup the map is read back from the cached JSON in
 * preferences; refresh fetches the active theme, replaces the map only when it is non-empty and
 * changed, and writes it back to the cache. Because the map is Compose state, composables that
 * call colorScheme or shapes are recomposed after a refresh. Both builders return null when key
 * variables are missing or unparseable, so callers can keep their defaults.
 */
package com.p2p.bezdetvid.desktop

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import java.util.prefs.Preferences

/**
 * Theme applied live from the server's active theme: Material colours and shapes built from the
 * theme variables, cached in the OS preferences so the next launch starts with the same theme.
 */
object WebTheme {

    private val prefs = Preferences.userRoot().node("cz/1k-1m/bezdetvid")

    /**
     * Compose snapshot state, so readers recompose on change; only refresh reassigns it.
     */
    var variables: Map<String, String> by mutableStateOf(load())
        private set

    private fun load(): Map<String, String> = parse(prefs.get("theme", null))

    /**
     * A null cache gives an empty map, and malformed JSON or a non-object is caught and also
     * yields an empty map; non-primitive values become "".
     */
    private fun parse(raw: String?): Map<String, String> = runCatching {
        Api.json.parseToJsonElement(raw ?: return@runCatching emptyMap())
            .jsonObject.mapValues { (_, v) -> (v as? JsonPrimitive)?.content ?: "" }
    }.getOrDefault(emptyMap())

    suspend fun refresh() {
        // A failing or null API result leaves the current theme untouched.
        val theme = runCatching { Api.activeTheme() }.getOrNull() ?: return
        val vars = (theme["variables"] as? JsonObject)
            ?.mapValues { (_, v) -> (v as? JsonPrimitive)?.content ?: "" } ?: return
        // Skipping empty or unchanged maps avoids a needless recomposition and preference write,
        // and keeps an empty server response from wiping the cached theme.
        if (vars.isNotEmpty() && vars != variables) {
            variables = vars
            // Saved as a JSON object of string primitives, the shape parse reads back.
            prefs.put("theme", JsonObject(vars.mapValues { JsonPrimitive(it.value) }).toString())
        }
    }

    private fun colorOf(name: String): Color? = variables[name]?.trim()?.let(::parseColor)
    /**
     * Null when "mode" is absent; any value other than "dark" counts as light.
     */
    val isDark: Boolean? get() = variables["mode"]?.let { it == "dark" }

    /** Theme colours as a Material scheme, or null when bgMain, textMain or primary is missing. */
    fun colorScheme(): ColorScheme? {
        val bgMain = colorOf("bgMain") ?: return null
        val bgCard = colorOf("bgCard") ?: bgMain
        val textMain = colorOf("textMain") ?: return null
        val textMuted = colorOf("textMuted") ?: textMain
        val primary = colorOf("primary") ?: return null
        val secondary = colorOf("secondary") ?: primary
        val accent = colorOf("accent") ?: secondary
        val border = colorOf("borderColor") ?: textMuted
        val headerBg = colorOf("headerBg") ?: bgCard
        val headerText = colorOf("headerText") ?: textMain
        // Without a mode, a dark background picks the dark base; for example, #101010 has a
        // luminance far below 0.5.
        val dark = isDark ?: (bgMain.luminance() < 0.5f)
        val base = if (dark) darkColorScheme() else lightColorScheme()
        // Copying the base keeps Material defaults for every slot not overridden here.
        return base.copy(
            primary = primary,
            onPrimary = contrast(primary),
            primaryContainer = headerBg,
            onPrimaryContainer = headerText,
            inversePrimary = primary,
            secondary = secondary,
            onSecondary = contrast(secondary),
            secondaryContainer = lerp(bgCard, secondary, 0.25f),
            onSecondaryContainer = textMain,
            tertiary = accent,
            onTertiary = contrast(accent),
            tertiaryContainer = lerp(bgCard, accent, 0.25f),
            onTertiaryContainer = textMain,
            background = bgMain,
            onBackground = textMain,
            surface = bgMain,
            onSurface = textMain,
            surfaceVariant = bgCard,
            onSurfaceVariant = textMuted,
            inverseSurface = textMain,
            inverseOnSurface = bgMain,
            outline = border,
            outlineVariant = border,
            surfaceContainer = bgCard,
            surfaceContainerHigh = bgCard,
            surfaceContainerHighest = lerp(bgCard, textMain, 0.08f),
            surfaceContainerLow = bgCard,
            surfaceContainerLowest = bgMain,
        )
    }

    /** Corner radii from the theme's `radius` variable (e.g. "18px" or "1rem"), or null when unset. */
    fun shapes(): Shapes? {
        val radius = variables["radius"]?.trim() ?: return null
        // "18px" gives 18, while "1rem" fails the px parse and gives 1 × 16 = 16; a bare number
        // such as "12" parses directly.
        val dp = radius.removeSuffix("px").toFloatOrNull()
            ?: radius.removeSuffix("rem").toFloatOrNull()?.times(16f)
            ?: return null
        // Clamping keeps corners sane; for example, "40px" becomes 32, giving extraSmall 16, small
        // 24, medium and large 32, and extraLarge 48.
        val d = dp.coerceIn(0f, 32f)
        return Shapes(
            extraSmall = RoundedCornerShape((d / 2).dp),
            small = RoundedCornerShape((d * 0.75f).dp),
            medium = RoundedCornerShape(d.dp),
            large = RoundedCornerShape(d.dp),
            extraLarge = RoundedCornerShape((d * 1.5f).dp),
        )
    }

    /**
     * Light colours get near-black content and dark ones get white.
     */
    private fun contrast(c: Color): Color =
        if (c.luminance() > 0.5f) Color(0xFF111111) else Color.White

    private fun parseColor(s: String): Color? {
        if (s.startsWith("#")) {
            val h = s.drop(1)
            val hex = when (h.length) {
                // Short form doubles each digit, so "#abc" becomes "aabbcc".
                3 -> h.map { "$it$it" }.joinToString("")
                6, 8 -> h
                else -> return null
            }
            // For "#11223380", v is 0x11223380; the alpha byte 0x80 is moved to the top and the
            // rest shifted down, giving ARGB 0x80112233.
            val v = hex.toLongOrNull(16) ?: return null
            // #RRGGBB needs an opaque alpha; #RRGGBBAA is rgba (alpha last).
            return if (hex.length == 6) Color(0xFF000000L or v)
                   else Color(((v and 0xFF) shl 24) or (v shr 8))
        }
        // Accepts rgb() or rgba() anywhere in the string; channels are 0–255 and scaled to 0–1,
        // and alpha is taken as 0–1 and defaults to 1 when the fourth group is absent.
        val m = Regex("""rgba?\(\s*([\d.]+)\s*,\s*([\d.]+)\s*,\s*([\d.]+)\s*(?:,\s*([\d.]+))?\s*\)""")
            .find(s) ?: return null
        val (r, g, b) = m.destructured
        val a = m.groupValues[4].toFloatOrNull() ?: 1f
        return Color(r.toFloat() / 255f, g.toFloat() / 255f, b.toFloat() / 255f, a)
    }
}

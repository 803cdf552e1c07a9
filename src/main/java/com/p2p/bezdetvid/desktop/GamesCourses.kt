package com.p2p.bezdetvid.desktop

import androidx.compose.ui.graphics.Color

private val Ink = Color(0xFF0F172A)

/**
 * Null or non-hex input returns null via runCatching.
 */
private fun parseColor(hex: String?): Color? = runCatching {
    val clean = hex!!.removePrefix("#")
    val v = clean.toLong(16)
    // Forces full alpha: "#FF8800" becomes 0xFFFF8800.
    Color((0xFF000000L or v))
}.getOrNull()

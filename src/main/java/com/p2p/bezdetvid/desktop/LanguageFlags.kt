package com.p2p.bezdetvid.desktop

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/** Opaque colour from a packed 0xRRGGBB value. */
private fun opaqueColor(hex: Long): Color = Color(hex or 0xFF000000L)

/** Size of one grid unit; every flag is laid out on a 30x20 grid. */
private fun DrawScope.unitScale(): Float = size.width / 30f

/**
 * Coordinates are grid units, so a 30-unit-wide flag fills the canvas width whatever its pixel
 * size; at 60 px wide, a rect at x = 8 starts at 16 px.
 */
private fun DrawScope.drawScaledRect(x: Float, y: Float, w: Float, h: Float, color: Color) {
    val u = unitScale()
    drawRect(color = color, topLeft = Offset(x * u, y * u), size = Size(w * u, h * u))
}

private fun DrawScope.drawHorizontalStripes(vararg colors: Long) {
    // Each band is 20 / n units tall; with 3 colours the bands start at 0, 6.67 and 13.33 and are
    // 6.67 tall. An empty list draws nothing.
    colors.forEachIndexed { i, c ->
        drawScaledRect(0f, 20f / colors.size * i, 30f, 20f / colors.size, opaqueColor(c))
    }
}

private fun DrawScope.drawVerticalStripes(vararg colors: Long) {
    // Each band is 30 / n units wide; with 2 colours the halves start at 0 and 15.
    colors.forEachIndexed { i, c ->
        drawScaledRect(30f / colors.size * i, 0f, 30f / colors.size, 20f, opaqueColor(c))
    }
}

/** A Nordic cross flag: background, cross and an optional narrower inner cross. */
private fun DrawScope.nordic(bg: Long, cross: Long, inner: Long? = null) {
    drawScaledRect(0f, 0f, 30f, 20f, opaqueColor(bg))
    drawScaledRect(8f, 0f, 5f, 20f, opaqueColor(cross))   // vertical bar, left of centre
    drawScaledRect(0f, 7.5f, 30f, 5f, opaqueColor(cross)) // horizontal bar
    if (inner != null) {
        // The inner bars sit centred in the outer ones: 9.25 = 8 + (5 - 2.5) / 2, and 8.75 = 7.5 +
        // (5 - 2.5) / 2.
        drawScaledRect(9.25f, 0f, 2.5f, 20f, opaqueColor(inner))
        drawScaledRect(0f, 8.75f, 30f, 2.5f, opaqueColor(inner))
    }
}

/**
 * A shield with its top-left corner at grid coords (x, y), 6 wide and 8.5 tall:
 * flat top, straight sides and a rounded point at the bottom.
 */
private fun DrawScope.shield(x: Float, y: Float, fill: Long) {
    val u = unitScale()
    val path = Path().apply {
        moveTo(x * u, y * u)
        lineTo((x + 6) * u, y * u)
        lineTo((x + 6) * u, (y + 4.5f) * u)
        // The two curves meet at the bottom point (x + 3, y + 8.5), with control points level at y
        // + 7 so the tip is rounded rather than sharp.
        quadraticTo((x + 6) * u, (y + 7.0f) * u, (x + 3) * u, (y + 8.5f) * u)
        quadraticTo(x * u, (y + 7.0f) * u, x * u, (y + 4.5f) * u)
        close()
    }
    drawPath(path, color = opaqueColor(fill))
}

/**
 * The stroke width is in grid units as well, so lines thicken in step with the flag.
 */
private fun DrawScope.drawScaledLine(x1: Float, y1: Float, x2: Float, y2: Float, color: Color, width: Float) {
    val u = unitScale()
    drawLine(color, Offset(x1 * u, y1 * u), Offset(x2 * u, y2 * u), strokeWidth = width * u)
}

/**
 * Unknown codes hit the empty else branch, so the Canvas keeps only its border and shows no flag.
 * Later draws paint over earlier ones, so each case lists background first.
 */
private fun DrawScope.flag(code: String) {
    when (code) {
        "en" -> { // Union Jack: white and thin red saltires under the white-edged red cross
            // Layer order matters here: the blue field, then wide white diagonals, then thin red
            // diagonals on top, then the white cross and finally the red cross, which hides the
            // diagonals at the centre.
            drawScaledRect(0f, 0f, 30f, 20f, opaqueColor(0x012169))
            drawScaledLine(0f, 0f, 30f, 20f, Color.White, 4f)
            drawScaledLine(30f, 0f, 0f, 20f, Color.White, 4f)
            drawScaledLine(0f, 0f, 30f, 20f, opaqueColor(0xC8102E), 1.5f)
            drawScaledLine(30f, 0f, 0f, 20f, opaqueColor(0xC8102E), 1.5f)
            drawScaledRect(12f, 0f, 6f, 20f, Color.White)
            drawScaledRect(0f, 7f, 30f, 6f, Color.White)
            drawScaledRect(13.25f, 0f, 3.5f, 20f, opaqueColor(0xC8102E))
            drawScaledRect(0f, 8.25f, 30f, 3.5f, opaqueColor(0xC8102E))
        }
        "de" -> drawHorizontalStripes(0x000000, 0xDD0000, 0xFFCE00) // Germany
        "sk" -> { // Slovakia: white-blue-red bands with the shield and double cross
            drawHorizontalStripes(0xFFFFFF, 0x0B4EA2, 0xEE1C25)
            shield(6f, 4.5f, 0xEE1C25)
            drawScaledLine(9f, 6.2f, 9f, 12.5f, Color.White, 0.9f)        // shaft
            drawScaledLine(7.6f, 8.0f, 10.4f, 8.0f, Color.White, 0.9f)    // upper bar
            drawScaledLine(7.2f, 9.8f, 10.8f, 9.8f, Color.White, 0.9f)    // lower bar
        }
        "sl" -> { // Slovenia: white-blue-red bands with the shield
            drawHorizontalStripes(0xFFFFFF, 0x005CE5, 0xED1C24)
            shield(6f, 3.5f, 0x005CE5)
        }
        "pt" -> { // Portugal: green hoist and red field with a gold disc at the seam
            drawScaledRect(0f, 0f, 30f, 20f, opaqueColor(0xDA291C))
            drawScaledRect(0f, 0f, 12f, 20f, opaqueColor(0x046A38))
            // drawCircle takes pixels rather than grid units, so radius and centre are scaled by
            // hand; at 30 px wide the disc has radius 4 px centred at (12, 10), straddling the
            // green-red seam.
            drawCircle(opaqueColor(0xFFE900), 4f * unitScale(), Offset(12f * unitScale(), 10f * unitScale()))
        }
        "hr" -> { // Croatia: red-white-blue bands with a simplified checkered shield
            drawHorizontalStripes(0xFF0000, 0xFFFFFF, 0x171796)
            shield(12f, 5f, 0xFF0000)
            drawScaledRect(13.5f, 6.2f, 1.5f, 1.5f, Color.White) // row 1
            drawScaledRect(15.0f, 7.7f, 1.5f, 1.5f, Color.White) // row 2
            drawScaledRect(13.5f, 9.2f, 1.5f, 1.5f, Color.White) // row 3
        }
        "fr" -> drawVerticalStripes(0x002395, 0xFFFFFF, 0xED2939) // France
        "it" -> drawVerticalStripes(0x009246, 0xFFFFFF, 0xCE2B37) // Italy
        "es" -> { // Spain: red field with a double-height yellow band
            drawScaledRect(0f, 0f, 30f, 20f, opaqueColor(0xAA151B))
            drawScaledRect(0f, 5f, 30f, 10f, opaqueColor(0xF1BF00))
        }
        "cs" -> { // Czechia: white-red bands with the blue hoist triangle
            drawHorizontalStripes(0xFFFFFF, 0xD7141A)
            val chevron = Path().apply {
                // Offsets here are also raw pixels: 0 needs no scaling, and the other points are
                // multiplied by unitScale to reach the grid midpoint (15, 10) and the bottom-left
                // corner.
                moveTo(0f, 0f)
                lineTo(15f * unitScale(), 10f * unitScale())
                lineTo(0f, 20f * unitScale())
                close()
            }
            drawPath(chevron, color = opaqueColor(0x11457E))
        }
        "et" -> drawHorizontalStripes(0x0072CE, 0x000000, 0xFFFFFF) // Estonia
        "fi" -> nordic(0xFFFFFF, 0x002F6C) // Finland
        "da" -> nordic(0xC8102E, 0xFFFFFF) // Denmark
        "nb" -> nordic(0xBA0C2F, 0xFFFFFF, 0x00205B) // Norway (cross with inner cross)
        "sv" -> nordic(0x006AA7, 0xFECC00) // Sweden
        "uk" -> // Ukraine
            drawHorizontalStripes(0x0057B7, 0xFFD700)
        "pl" -> drawHorizontalStripes(0xFFFFFF, 0xDC143C) // Poland
        "lt" -> drawHorizontalStripes(0xFDB913, 0x006A44, 0xC1272D) // Lithuania
        "lv" -> { // Latvia: maroon field with a white band
            drawScaledRect(0f, 0f, 30f, 20f, opaqueColor(0x9E3039))
            drawScaledRect(0f, 8f, 30f, 4f, Color.White)
        }
        "hu" -> drawHorizontalStripes(0xCD2A3E, 0xFFFFFF, 0x436F4D) // Hungary
        "ro" -> drawVerticalStripes(0x002B7F, 0xFCD116, 0xCE1126) // Romania
        "bg" -> drawHorizontalStripes(0xFFFFFF, 0x00966E, 0xD62612) // Bulgaria
        "el" -> { // Greece: nine blue and white stripes with a white cross in the blue canton
            // Nine stripes of 20 / 9 ≈ 2.22 units alternate from blue at index 0, so the top and
            // bottom stripes are blue.
            for (i in 0 until 9) drawScaledRect(0f, 20f / 9 * i, 30f, 20f / 9,
                if (i % 2 == 0) opaqueColor(0x0D5EAF) else Color.White)
            // The 11.1-unit square canton covers five stripes (5 × 2.22); the cross bars sit at
            // offsets of two stripe heights and are one stripe wide.
            drawScaledRect(0f, 0f, 11.1f, 11.1f, opaqueColor(0x0D5EAF))
            drawScaledRect(4.44f, 0f, 2.22f, 11.1f, Color.White)
            drawScaledRect(0f, 4.44f, 11.1f, 2.22f, Color.White)
        }
        "mt" -> { // Malta: white and red halves with a grey cross in the hoist
            drawVerticalStripes(0xFFFFFF, 0xCF142B)
            drawScaledRect(3.5f, 2f, 2f, 5f, opaqueColor(0xA0A0A0))
            drawScaledRect(2f, 3.5f, 5f, 2f, opaqueColor(0xA0A0A0))
        }
        "ga" -> drawVerticalStripes(0x169B62, 0xFFFFFF, 0xFF883E) // Irish tricolour
        "nl" -> drawHorizontalStripes(0xAE1C28, 0xFFFFFF, 0x21468B) // Netherlands
        else -> {}
    }
}

/** One flag drawn on a small Canvas with rounded corners and a faint border. */
@Composable
fun Flag(code: String, modifier: Modifier = Modifier) {
    // The 24 × 16 dp canvas keeps the 3:2 ratio of the 30 × 20 grid, so unitScale gives the same
    // scale on both axes.
    Canvas(
        modifier = modifier
            .size(24.dp, 16.dp)
            .clip(RoundedCornerShape(2.dp))
            .border(0.5.dp, Color(0x1A000000), RoundedCornerShape(2.dp)),
    ) { flag(code) }
}

/** Language picker: one clickable flag per app locale; the current locale is outlined. */
@Composable
fun LanguageFlags(
    onChoose: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        for (l in APP_LOCALES) {
            // Matching uses the code string exactly, so at most one entry is outlined, and none
            // when I18n.locale matches no entry.
            val selected = I18n.locale == l.code
            // The clip comes before clickable so the ripple keeps the rounded shape. The padding
            // comes after the border so the 2 dp outline surrounds the flag without covering it.
            Box(
                Modifier
                    .clip(RoundedCornerShape(4.dp))
                    .then(
                        if (selected)
                            Modifier.border(2.dp, Color(0xFFEC4899), RoundedCornerShape(4.dp))
                        else Modifier,
                    )
                    .clickable { onChoose(l.code) }
                    .padding(3.dp)
                    .alpha(if (selected) 1f else 0.8f)
                    .semantics { contentDescription = l.name },
            ) { Flag(l.code) }
        }
    }
}

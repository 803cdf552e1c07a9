package com.p2p.bezdetvid.desktop

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.net.URLEncoder

/*
 * Lays out the content of one game card: the icon, title, age, description,
 * play time and break status, plus the button that opens the game page.
 */
@Composable
private fun GameCardContent(game: Game, locale: String) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(game.icon, fontSize = 40.sp)
            Spacer(Modifier.width(10.dp))
            Column {
                Text(game.localTitle(locale), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(tr("games.age", "age" to game.age), fontSize = 12.sp)
            }
        }
        // Blank descriptions emit no Text, so spacedBy adds no extra 6dp gap for them.
        if (game.localDescription(locale).isNotBlank()) {
            // Longer descriptions are cut after three lines.
            Text(game.localDescription(locale), fontSize = 14.sp, maxLines = 3)
        }
        Text("⏱️ " + tr("games.playMinutes", "play" to game.playMinutes, "pause" to game.breakMinutes), fontSize = 12.sp)
        // A null state compares unequal to "break", so games without state never show the break
        // line.
        if (game.state?.status == "break") {
            Text("🌳 " + tr("games.breakShort"), fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        // The id is URL-encoded so a '/', '?' or '#' inside it stays within one path segment
        // instead of changing the page address.
        Button(onClick = { openInBrowser("https://portal.example/hry/" + URLEncoder.encode(game.id, "UTF-8")) }) {
            Text("▶ " + tr("games.openInBrowser"))
        }
    }
}

package com.p2p.bezdetvid.desktop

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// --- Rendering -------------------------------------------------------------------

@Composable
fun GamesScreen() {
	val locale = I18n.locale
	var games by remember { mutableStateOf<List<Game>?>(null) }
	// Keyed on the username, so logging in or out fetches again. The old list stays visible until
	// the new result arrives.
	LaunchedEffect(Session.user?.username) {
		// Any failure becomes an empty list, so an error shows the empty message instead of a
		// spinner that never stops.
		games = runCatching { Api.games() }.getOrElse { emptyList() }

	}
	Column(
		modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
		verticalArrangement = Arrangement.spacedBy(12.dp),
	) {
		Text(tr("games.title"), fontSize = 28.sp, fontWeight = FontWeight.ExtraBold,
			color = MaterialTheme.colorScheme.primary)
		Text(tr("games.intro"))
		Text("🌐 ${tr("games.openInBrowser")}", fontSize = 13.sp,
			color = MaterialTheme.colorScheme.onSurfaceVariant)
		// Copied to a local val because the delegated `games` property can't be smart-cast after
		// the null check.
		val list = games
		when {
			list == null -> CircularProgressIndicator()
			list.isEmpty() -> Text(tr("games.empty"), fontWeight = FontWeight.Bold)
		}
		// Rows of three. For example, 7 games give rows of 3, 3 and 1, and the last row gets two
		// spacers.
		val rows = (games ?: emptyList()).chunked(3)
		for (row in rows) {
			Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
				for (g in row) {
					Card(modifier = Modifier.weight(1f).clickable {
						// Open the game's page in the browser
						openInBrowser("https://arcade.example/hry/" + java.net.URLEncoder.encode(g.id, "UTF-8"))
					}) {
						Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
							Text(g.title(locale), fontSize = 22.sp)
							Text(tr("games.play"), fontSize = 13.sp,
								color = MaterialTheme.colorScheme.primary,
								fontWeight = FontWeight.Bold)
						}
					}
				}
				// Fill empty trailing cells so the grid stays even.
				repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
			}
		}
	}
}

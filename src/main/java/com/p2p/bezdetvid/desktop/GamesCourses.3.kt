package com.p2p.bezdetvid.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The courses screen: loads the course list again whenever the signed-in user
// changes and lays the courses out in rows of three cards, each opening its
// course when tapped.
@Composable
fun CoursesScreen(onOpen: (String) -> Unit) {
    // Null means still loading and is kept apart from an empty list, which means the load finished
    // with nothing to show.
    var courses by remember { mutableStateOf<List<CourseSummary>?>(null) }
    // Keyed on the username, so signing in, signing out or switching users fetches the list again.
    LaunchedEffect(Session.user?.username) {
        // Any failure, such as a network or parse error, becomes an empty list, so the spinner
        // goes away and no course cards are drawn, leaving only the header texts and the help
        // line.
        courses = runCatching { Api.courses() }.getOrDefault(emptyList())
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(tr("courses.title"), fontSize = 28.sp, fontWeight = FontWeight.ExtraBold,
            color = MaterialTheme.colorScheme.primary)
        Text(tr("courses.intro"))
        if (Session.user == null)
            Text(tr("courses.loginToSave"), fontSize = 13.sp)
        val list = courses
        // The spinner shows only while loading. An empty list chunks to no rows.
        if (list == null) CircularProgressIndicator()
        (list ?: emptyList()).chunked(3).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top) {
                // Each card takes weight 1, as do the filler spacers below, so a last row holding
                // two courses keeps its cards at one third of the width.
                row.forEach { c ->
                    Card(modifier = Modifier.weight(1f).clickable { onOpen(c.id) }) {
                        // слот-заглушка «скоро»
                        if (c.comingSoon) {
                            Column(Modifier.heightIn(min = 150.dp).padding(16.dp),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally) {
                                Text(tr("courses.more"), fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
                                Spacer(Modifier.height(8.dp))
                                Text(tr("courses.soon"), fontSize = 13.sp)
                            }
                        } else Column {
                            // обложка — градиент курса
                            Box(Modifier.fillMaxWidth().height(120.dp)
                                .background(Brush.linearGradient(listOf(c.color, c.color2))),
                                contentAlignment = Alignment.Center) {
                                Text(c.icon, fontSize = 40.sp)
                            }
                            Column(Modifier.padding(16.dp)) {
                                Text(c.title, fontWeight = FontWeight.ExtraBold, fontSize = 16.sp)
                                Text(c.blurb, fontSize = 12.sp)
                                Spacer(Modifier.height(6.dp))
                                // A blank or whitespace-only badge is not drawn.
                                if (c.badge.isNotBlank())
                                    Text(c.badge, fontSize = 10.sp, fontWeight = FontWeight.ExtraBold,
                                        color = Color.White, modifier = Modifier
                                            .background(Color(0xFFE74C3C), MaterialTheme.shapes.small)
                                            .padding(horizontal = 8.dp, vertical = 2.dp))
                                Text(categoryLabel(c.category), fontSize = 11.sp,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant)
                                // Progress shows only for a signed-in user and for courses outside
                                // FALLBACK_IDS. A missing "done" or "total" entry reads as 0, so
                                // an empty progress map shows "0/0".
                                if (Session.user != null && c.id !in FALLBACK_IDS) Text(
                                    "${c.progress["done"] ?: 0}/${c.progress["total"] ?: 0}",
                                    fontSize = 11.sp)
                            }
                        }
                    }
                }
                // fill the last row up to three columns
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
        Text("📞 " + tr("courses.help"), fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

package com.p2p.bezdetvid.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val Ink = Color(0xFF0F172A)

@Composable
private fun ColumnScope.CourseCard(course: CourseSummary) {
    // Falls back to the theme color when parseColor returns null.
    val bg = parseColor(course.color) ?: MaterialTheme.colorScheme.secondaryContainer
    Row(
        Modifier.fillMaxWidth().background(bg).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(course.icon, fontSize = 36.sp)
        Spacer(Modifier.width(10.dp))
        Column {
            Text(course.title, color = Ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            // Any audience other than "parents" gets the kids label, and a null age is passed as
            // an empty string.
            val sub =
                if (course.audience == "parents") tr("courses.forParents")
                else "${tr("courses.forKids")} · ${tr("courses.age", "age" to (course.age ?: ""))}"
            Text(sub, color = Ink, fontSize = 12.sp)
        }
    }
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(course.description, fontSize = 14.sp)
        // Zero lessons gives a progress of 0 instead of dividing 0f by 0, which would be NaN. For
        // example, 3 done of 12 gives 0.25.
        LinearProgressIndicator(
            progress = { if (course.lessons == 0) 0f else course.done.toFloat() / course.lessons },
            modifier = Modifier.fillMaxWidth(),
        )
        Text(
            "📚 ${tr("courses.lessons", "count" to course.lessons)} · ⏱️ ${tr("courses.minutes", "count" to course.minutes)} · " +
                tr("courses.progress", "done" to course.done, "total" to course.lessons),
            fontSize = 12.sp,
        )
    }
}

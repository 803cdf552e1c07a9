package com.p2p.bezdetvid.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

// Dark text colour used on the tinted course header.
private val Ink = Color(0xFF0F172A)

/**
 * One course: a header with the progress, a lesson picker, the current
 * lesson's sections and its quiz.
 */
@Composable
fun CourseScreen(courseId: String, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    var course by remember { mutableStateOf<Course?>(null) }
    var err by remember { mutableStateOf<String?>(null) }
    // The current lesson (the first unfinished one on open).
    var index by remember { mutableIntStateOf(-1) }
    var progress by remember { mutableStateOf<Map<String, LessonScore>>(emptyMap()) }

    // Keyed on courseId, so opening another course fetches it again.
    LaunchedEffect(courseId) {
        runCatching { Api.course(courseId) }
            .onSuccess { c ->
                course = c
                // The server's progress is the starting point; finished quizzes add to this copy
                // without reloading the course.
                progress = c.progress
                // Only the first load picks the lesson, so a later reload keeps the one in view.
                // When every lesson is finished, indexOfFirst gives -1 and the course opens at
                // lesson 0.
                if (index < 0) index = c.lessons.indexOfFirst { it.id !in c.progress }.coerceAtLeast(0)
            }
            .onFailure { e -> err = trError((e as? ApiException)?.code) }
    }

    // One scroll state serves every lesson, which is why a change of index scrolls it back to the
    // top.
    val scroll = rememberScrollState()
    // Each lesson opens from the top of the page.
    LaunchedEffect(index) { scroll.scrollTo(0) }

    val c = course
    // The page waits for both the course and a chosen lesson. Once an error is set, it shows
    // instead of the spinner.
    if (c == null || index < 0) {
        Box(Modifier.padding(24.dp)) {
            err?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                ?: CircularProgressIndicator()
        }
        return
    }
    val lesson = c.lessons[index]

    Column(
        Modifier.fillMaxSize().verticalScroll(scroll).padding(24.dp).widthIn(max = 900.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        TextButton(onClick = onBack) { Text("← ${tr("common.back")}") }

        // Course header.
        val bgColor = parseColor(c.color) ?: MaterialTheme.colorScheme.secondaryContainer
        Row(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(bgColor)
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(c.icon, fontSize = 44.sp)
            Spacer(Modifier.width(12.dp))
            Column {
                // Ink stays dark whatever the theme, because the header background comes from the
                // course colour.
                Text(c.title, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold, color = Ink)
                Text(
                    tr("courses.progress", "done" to c.lessons.count { it.id in progress }, "total" to c.lessons.size),
                    fontSize = 13.sp, color = Ink,
                )
            }
        }

        // Lesson picker — numbers; finished lessons show a check.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            c.lessons.forEachIndexed { i, l ->
                FilterChip(
                    selected = i == index,
                    onClick = { index = i },
                    label = { Text(if (l.id in progress) "✓ ${i + 1}" else "${i + 1}") },
                )
            }
        }

        // The lesson.
        Text(
            tr("courses.lesson", "n" to (index + 1)) +
                " · ⏱️ ${tr("courses.minutes", "count" to lesson.minutes)}",
            fontSize = 13.sp,
        )
        Text(lesson.title, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold, color = MaterialTheme.colorScheme.primary)
        for (s in lesson.sections) {
            Text(s.heading, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text(s.text, fontSize = 16.sp)
            s.tip?.let { tip ->
                Text(
                    "💡 ${tr("courses.tip")}: $tip",
                    modifier = Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(MaterialTheme.colorScheme.secondaryContainer)
                        .padding(12.dp),
                    fontSize = 14.sp,
                )
            }
        }

        // Keyed by lesson, so every lesson gets its own quiz state.
        key(lesson.id) {
            // The flags are worked out from the local progress on each recomposition, so they
            // change as soon as this quiz reports a score.
            QuizCard(
                lesson.quiz,
                // this lesson is already finished
                lesson.id in progress,
                // this is the last lesson
                index == c.lessons.lastIndex,
                // every lesson is finished
                c.lessons.all { it.id in progress },
                { index += 1 },
                { score, total ->
                    progress = progress + (lesson.id to LessonScore(score, total))
                    // The score is kept locally before the save runs, so the chip and header
                    // update at once. A failed save is swallowed and the local progress stays as
                    // it is.
                    scope.launch { runCatching { Api.saveLessonScore(courseId, lesson.id, score, total) } }
                },
            )
        }

        Text("📞 ${tr("courses.help")}", fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

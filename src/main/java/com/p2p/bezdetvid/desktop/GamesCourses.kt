/*
 * Shows the games list and the course list as three-column card grids, and runs a single course
 * with its lessons and quizzes. GamesScreen and CoursesScreen each reload their list whenever the
 * signed-in username changes, and show a spinner until the first load finishes. CourseScreen loads
 * one course and keeps a local map of lesson scores, which drives the progress header, the lesson
 * picker checks and the quiz card's completion text. QuizCard holds the answer state for one
 * lesson and hands the layout to QuizCardContent. When the user checks the answers,
 * QuizCardContent reports the score back to CourseScreen, which records it locally and saves it in
 * the background.
 */
package com.p2p.bezdetvid.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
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
import java.net.URLEncoder
import kotlinx.coroutines.launch

// Dark text colour used on the tinted course header.
private val Ink = Color(0xFF0F172A)

/**
 * Any failure gives null, and callers then fall back to a theme colour: a null input fails at the
 * !!, and a non-hex string fails in toLong.
 */
private fun parseColor(hex: String?): Color? = runCatching {
    val clean = hex!!.removePrefix("#")
    val v = clean.toLong(16)
    // The OR forces the alpha byte to opaque, so a six-digit value such as "#336699" becomes
    // 0xFF336699.
    Color(0xFF000000L or v)
}.getOrNull()

// --- Rendering -------------------------------------------------------------------

@Composable
fun GamesScreen() {
	// The locale is read during composition and passed down, so the card texts follow it on the
	// next recomposition.
	val locale = I18n.locale
	var games by remember { mutableStateOf<List<Game>?>(null) }
	// Keyed on the username, so signing in or out reruns the load.
	LaunchedEffect(Session.user?.username) {
		// A failed load becomes an empty list, so the user sees the "empty" message rather than an
		// error.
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
		// Null means the list is still loading (spinner); an empty list means the load finished
		// with no games.
		val list = games
		when {
			list == null -> CircularProgressIndicator()
			list.isEmpty() -> Text(tr("games.empty"), fontWeight = FontWeight.Bold)
		}
		// Splits the list into rows of at most three; for example, seven games give rows of 3, 3
		// and 1.
		val rows = (games ?: emptyList()).chunked(3)
		for (row in rows) {
			Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
				for (g in row) {
					// Each card takes an equal weight, so all three columns share the row width
					// evenly.
					Card(modifier = Modifier.weight(1f).clickable {
						// Open the game's page in the browser
						openInBrowser("https://arcade.example/hry/" + URLEncoder.encode(g.id, "UTF-8"))
					}) { GameCardContent(g, locale) }
				}
				// Fill empty trailing cells so the grid stays even.
				repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
			}
		}
	}
}

// The courses screen: loads the course list again whenever the signed-in user
// changes and lays the courses out in rows of three cards, each opening its
// course when tapped.
@Composable
fun CoursesScreen(onOpen: (String) -> Unit) {
    var courses by remember { mutableStateOf<List<CourseSummary>?>(null) }
    // Reruns the load whenever the signed-in username changes, as in GamesScreen.
    LaunchedEffect(Session.user?.username) {
        // On failure the list is empty; unlike GamesScreen, this screen shows no message for an
        // empty list, only the intro and help texts.
        courses = runCatching { Api.courses() }.getOrDefault(emptyList())
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(tr("courses.title"), fontSize = 28.sp, fontWeight = FontWeight.ExtraBold,
            color = MaterialTheme.colorScheme.primary)
        Text(tr("courses.intro"))
        // The hint is shown only while nobody is signed in.
        if (Session.user == null)
            Text(tr("courses.loginToSave"), fontSize = 13.sp)
        val list = courses
        // The spinner shows only before the first load finishes; the empty fallback on the next
        // line renders no rows meanwhile.
        if (list == null) CircularProgressIndicator()
        (list ?: emptyList()).chunked(3).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top) {
                row.forEach { c ->
                    Card(modifier = Modifier.weight(1f).clickable { onOpen(c.id) }) { CourseCard(c) }
                }
                // fill the last row up to three columns
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
        Text("📞 " + tr("courses.help"), fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}


/**
 * One course: a header with the progress, a lesson picker, the current
 * lesson's sections and its quiz.
 */
@Composable
fun CourseScreen(courseId: String, onBack: () -> Unit) {
    // Tied to this composable, so a score save still running is cancelled when the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    var course by remember { mutableStateOf<Course?>(null) }
    var err by remember { mutableStateOf<String?>(null) }
    // The current lesson (the first unfinished one on open).
    var index by remember { mutableIntStateOf(-1) }
    // A local copy of the per-lesson scores, updated as soon as a quiz is checked so the header
    // and chips change at once.
    var progress by remember { mutableStateOf<Map<String, LessonScore>>(emptyMap()) }

    // The load runs once per course id; a failure stores a localized message built from the
    // ApiException code, or from null for any other exception.
    LaunchedEffect(courseId) {
        runCatching { Api.course(courseId) }
            .onSuccess { c ->
                course = c
                progress = c.progress
                // The lesson is chosen only while index is still -1. It is the first lesson with
                // no score; if all are done, indexOfFirst gives -1, which is raised to 0. For
                // example, with lessons a, b, c and only a scored, index becomes 1.
                if (index < 0) index = c.lessons.indexOfFirst { it.id !in c.progress }.coerceAtLeast(0)
            }
            .onFailure { e -> err = trError((e as? ApiException)?.code) }
    }

    val scroll = rememberScrollState()
    // Each lesson opens from the top of the page.
    LaunchedEffect(index) { scroll.scrollTo(0) }

    val c = course
    // Until the course loads and a lesson is chosen, show the error if there is one, otherwise a
    // spinner, and stop.
    if (c == null || index < 0) {
        Box(Modifier.padding(24.dp)) {
            err?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                ?: CircularProgressIndicator()
        }
        return
    }
    // Safe to index here because index is 0 or more once a course has loaded.
    val lesson = c.lessons[index]

    Column(
        Modifier.fillMaxSize().verticalScroll(scroll).padding(24.dp).widthIn(max = 900.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        TextButton(onClick = onBack) { Text("← ${tr("common.back")}") }

        // Course header.
        val bgColor = parseColor(c.color) ?: MaterialTheme.colorScheme.secondaryContainer
        // The header background uses the course's own colour when it parses, otherwise the theme's
        // secondary container.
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
                Text(c.title, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold, color = Ink)
                // Counts the lessons that have a score in the local map; for example, 2 of 5
                // scored gives done 2 and total 5.
                Text(
                    tr("courses.progress", "done" to c.lessons.count { it.id in progress }, "total" to c.lessons.size),
                    fontSize = 13.sp, color = Ink,
                )
            }
        }

        // Lesson picker — numbers; finished lessons show a check.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Chips are numbered from 1; tapping one sets index, which also scrolls the page back
            // to the top.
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
        // The tip box is drawn only for sections that have a tip.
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
            // The arguments are passed by position: the quiz, done, isLast, allDone, onNext and
            // onChecked. allDone is worked out from progress before this quiz's score is added, so
            // it becomes true on the recomposition after the last lesson is checked.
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
                    // The local progress is updated first, so the UI does not wait for the save;
                    // the save then runs in the screen's scope.
                    scope.launch(block = SaveLessonScore(courseId, lesson, score, total))
                },
            )
        }

        Text("📞 ${tr("courses.help")}", fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

// The quiz card, and the getter and setter helpers for the screen state that it and the other screens use.

private fun getGamesState(state: MutableState<List<Game>>): List<Game> = state.value
/**
 * These helpers read or write the state holder's value directly, with no extra logic.
 */
private fun setGamesState(state: MutableState<List<Game>>, value: List<Game>) { state.value = value }
private fun getCoursesState(state: MutableState<List<CourseSummary>>): List<CourseSummary> = state.value
private fun setCoursesState(state: MutableState<List<CourseSummary>>, value: List<CourseSummary>) { state.value = value }
private fun getCourseState(state: MutableState<Course?>): Course? = state.value
private fun setCourseState(state: MutableState<Course?>, value: Course?) { state.value = value }
private fun getErrorState(state: MutableState<String>): String = state.value
private fun setErrorState(state: MutableState<String>, value: String) { state.value = value }
/**
 * The Int variant uses intValue, so the number is stored unboxed.
 */
private fun getIndexState(state: MutableIntState): Int = state.intValue
private fun setIndexState(state: MutableIntState, value: Int) { state.intValue = value }
private fun getProgressState(state: MutableState<Map<String, LessonScore>>): Map<String, LessonScore> = state.value
private fun setProgressState(state: MutableState<Map<String, LessonScore>>, value: Map<String, LessonScore>) { state.value = value }
private fun getAnswersState(state: MutableState<Map<Int, Int>>): Map<Int, Int> = state.value
private fun setAnswersState(state: MutableState<Map<Int, Int>>, value: Map<Int, Int>) { state.value = value }
private fun getCheckedState(state: MutableState<Boolean>): Boolean = state.value
private fun setCheckedState(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Both pieces of state are remembered inside the caller's key(lesson.id), so they start fresh for
 * each lesson. answers maps a question index to the chosen option index, and checked flips once
 * the user checks the quiz.
 */
@Composable
private fun QuizCard(quiz: List<QuizQuestion>, done: Boolean, isLast: Boolean, allDone: Boolean, onNext: () -> Unit,
                     onChecked: (Int, Int) -> Unit) {
    val answers = remember { mutableStateOf(mapOf<Int, Int>()) }
    val checked = remember { mutableStateOf(false) }
    // Number of questions whose chosen answer matches the correct one; unanswered ones never count.
    val score = quiz.indices.count { getAnswersState(answers)[it] == quiz[it].correct }
    // The score is recomputed on each recomposition. For example, with correct answers 1, 0, 2 and
    // answers {0→1, 1→2}, the score is 1.
    Card(modifier = Modifier.fillMaxWidth()) {
        QuizCardContent(quiz, onChecked, score, done, isLast, allDone, onNext, answers, checked)
    }
}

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
        // A blank localized description is skipped instead of leaving an empty line.
        if (game.localDescription(locale).isNotBlank()) {
            Text(game.localDescription(locale), fontSize = 14.sp, maxLines = 3)
        }
        Text("⏱️ " + tr("games.playMinutes", "play" to game.playMinutes, "pause" to game.breakMinutes), fontSize = 12.sp)
        // State is nullable; the break line shows only when the status equals "break".
        if (game.state?.status == "break") {
            Text("🌳 " + tr("games.breakShort"), fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        // The id is URL-encoded, so spaces or slashes in it cannot break the path.
        Button(onClick = { openInBrowser("https://portal.example/hry/" + URLEncoder.encode(game.id, "UTF-8")) }) {
            Text("▶ " + tr("games.openInBrowser"))
        }
    }
}

// Restart entry for GamesScreen's recompose scope: recomposes GamesScreen.
@Composable
private fun restartGamesScreen(changed: Int, force: Int) {
    GamesScreen()
}

@Composable
private fun ColumnScope.CourseCard(course: CourseSummary) {
    // As a ColumnScope extension, the header row and the body column stack inside the Card's own
    // column.
    val bg = parseColor(course.color) ?: MaterialTheme.colorScheme.secondaryContainer
    Row(
        Modifier.fillMaxWidth().background(bg).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(course.icon, fontSize = 36.sp)
        Spacer(Modifier.width(10.dp))
        Column {
            Text(course.title, color = Ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            // Parent courses show only the audience label; other courses also show the age, or an
            // empty age when it is null.
            val sub =
                if (course.audience == "parents") tr("courses.forParents")
                else "${tr("courses.forKids")} · ${tr("courses.age", "age" to (course.age ?: ""))}"
            Text(sub, color = Ink, fontSize = 12.sp)
        }
    }
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(course.description, fontSize = 14.sp)
        // Guarded against zero lessons to avoid 0/0; for example, 3 done of 4 fills 0.75 of the
        // bar.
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

// Body of the quiz card: the questions with their options, the answer feedback and the action buttons.
@Composable
private fun ColumnScope.QuizCardContent(
    quiz: List<QuizQuestion>,
    onChecked: (Int, Int) -> Unit,
    score: Int,
    done: Boolean,
    isLast: Boolean,
    allDone: Boolean,
    onNext: () -> Unit,
    answers: MutableState<Map<Int, Int>>,
    checked: MutableState<Boolean>
) {
    // The score is computed by the caller from the same answers map, so it matches the options
    // shown here.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text("❓ ${tr("courses.quiz")}", fontWeight = FontWeight.Bold, fontSize = 18.sp)
        quiz.forEachIndexed { qi, q ->
            Text("${qi + 1}. ${q.question}", fontWeight = FontWeight.Bold)
            q.options.forEachIndexed { oi, opt ->
                val picked = answers.value[qi] == oi
                // Order matters. After checking, the correct option always gets the first fixed
                // colour, whether it was picked or not, and a wrong pick gets the second. Before
                // checking, only the picked option gets the primary colour.
                val border = when {
                    checked.value && oi == q.correct -> Color(0xFF16A34A)
                    checked.value && picked -> Color(0xFFDC2626)
                    picked -> MaterialTheme.colorScheme.primary
                    else -> MaterialTheme.colorScheme.outlineVariant
                }
                // The whole row is the selectable target. Adding (qi to oi) replaces any earlier
                // pick for that question, so each question keeps one answer. Picks are locked once
                // checked.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .border(2.dp, border, RoundedCornerShape(12.dp))
                        .selectable(
                            selected = picked,
                            enabled = !checked.value,
                            onClick = { answers.value = answers.value + (qi to oi) }
                        )
                        .padding(10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // onClick is null, so clicks go to the row's selectable modifier and are not
                    // handled twice.
                    RadioButton(selected = picked, onClick = null, enabled = !checked.value)
                    Spacer(Modifier.width(8.dp))
                    Text(opt)
                }
            }
            // Feedback is shown per question only after checking, with the explanation after the
            // verdict.
            if (checked.value) {
                val isRight = answers.value[qi] == q.correct
                Text(
                    text = "${if (isRight) tr("courses.correct") else tr("courses.wrong")} ${q.explanation}",
                    fontSize = 13.sp,
                    color = if (isRight) Color(0xFF15803D) else Color(0xFFDC2626)
                )
            }
        }
        if (!checked.value) {
            // Check stays disabled until every question has an answer. An empty quiz counts as all
            // answered and then scores 0 of 0.
            val allAnswered = quiz.indices.all { it in answers.value }
            // The score captured here comes from the last composition, which already reflects the
            // latest pick, because changing answers triggers a recomposition.
            Button(onClick = { checked.value = true; onChecked(score, quiz.size) }, enabled = allAnswered) {
                Text(tr("courses.check"))
            }
        } else {
            Text(tr("courses.score", "score" to score, "total" to quiz.size),
                fontWeight = FontWeight.Bold, fontSize = 18.sp)
            // Retry is offered only below full marks, so a 0-of-0 quiz never shows it.
            if (score < quiz.size) {
                // Clearing both values unlocks the options. The score already sent through
                // onChecked stays in the caller's progress.
                TextButton(onClick = { answers.value = emptyMap(); checked.value = false }) {
                    Text(tr("courses.retry"))
                }
            }
        }
        // The completion text also shows for a lesson finished earlier, even before this quiz is
        // checked.
        if (checked.value || done) {
            Text(
                if (isLast && allDone) tr("courses.allDone") else tr("courses.done"),
                fontWeight = FontWeight.Bold
            )
            // No Next button on the last lesson, because onNext increments the index.
            if (!isLast) Button(onClick = onNext) { Text(tr("courses.next")) }
        }
    }
}

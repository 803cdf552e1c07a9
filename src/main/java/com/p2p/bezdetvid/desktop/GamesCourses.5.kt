package com.p2p.bezdetvid.desktop

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

// The quiz card, and the getter and setter helpers for the screen state that it and the other screens use.

private fun getGamesState(state: MutableState<List<Game>>): List<Game> = state.value
/**
 * Setters replace the whole value; with the default mutableStateOf policy, assigning a value equal
 * to the current one triggers no recomposition, so in-place edits of a list or map would go
 * unseen.
 */
private fun setGamesState(state: MutableState<List<Game>>, value: List<Game>) { state.value = value }
private fun getCoursesState(state: MutableState<List<CourseSummary>>): List<CourseSummary> = state.value
private fun setCoursesState(state: MutableState<List<CourseSummary>>, value: List<CourseSummary>) { state.value = value }
private fun getCourseState(state: MutableState<Course?>): Course? = state.value
private fun setCourseState(state: MutableState<Course?>, value: Course?) { state.value = value }
private fun getErrorState(state: MutableState<String>): String = state.value
private fun setErrorState(state: MutableState<String>, value: String) { state.value = value }
/**
 * MutableIntState holds a primitive Int, avoiding boxing on every read and write.
 */
private fun getIndexState(state: MutableIntState): Int = state.intValue
private fun setIndexState(state: MutableIntState, value: Int) { state.intValue = value }
private fun getProgressState(state: MutableState<Map<String, LessonScore>>): Map<String, LessonScore> = state.value
private fun setProgressState(state: MutableState<Map<String, LessonScore>>, value: Map<String, LessonScore>) { state.value = value }
private fun getAnswersState(state: MutableState<Map<Int, Int>>): Map<Int, Int> = state.value
private fun setAnswersState(state: MutableState<Map<Int, Int>>, value: Map<Int, Int>) { state.value = value }
private fun getCheckedState(state: MutableState<Boolean>): Boolean = state.value
private fun setCheckedState(state: MutableState<Boolean>, value: Boolean) { state.value = value }

@Composable
private fun QuizCard(quiz: List<QuizQuestion>, done: Boolean, isLast: Boolean, allDone: Boolean, onNext: () -> Unit,
                     onChecked: (Int, Int) -> Unit) {
    // Maps question index to chosen option index; remembered without keys, so it lasts while this
    // card stays composed.
    val answers = remember { mutableStateOf(mapOf<Int, Int>()) }
    val checked = remember { mutableStateOf(false) }
    // Number of questions whose chosen answer matches the correct one; unanswered ones never count.
    val score = quiz.indices.count { getAnswersState(answers)[it] == quiz[it].correct }
    Card(modifier = Modifier.fillMaxWidth()) {
        // Passes the Card's ColumnScope so the helper lays out inside its column.
        quizCardLambda7(quiz, onChecked, score, done, isLast, allDone, onNext, answers, checked, this)
    }
}

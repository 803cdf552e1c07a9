package com.p2p.bezdetvid.desktop

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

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
    answers: androidx.compose.runtime.MutableState<Map<Int, Int>>,
    checked: androidx.compose.runtime.MutableState<Boolean>
) {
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
                // Order matters: the correct option turns green after checking even when it was
                // picked, so a right pick never shows red. Only a wrong pick turns red.
                val border = when {
                    checked.value && oi == q.correct -> Color(0xFF16A34A)
                    checked.value && picked -> Color(0xFFDC2626)
                    picked -> MaterialTheme.colorScheme.primary
                    else -> MaterialTheme.colorScheme.outlineVariant
                }
                // The whole row is the click target and writes this question's index into the map,
                // so a new pick replaces the earlier one. Rows lock once the answers are checked.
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
                    // onClick is null so clicks go to the row's selectable and are not handled
                    // twice.
                    RadioButton(selected = picked, onClick = null, enabled = !checked.value)
                    Spacer(Modifier.width(8.dp))
                    Text(opt)
                }
            }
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
            // Check stays disabled until every question has an answer. An empty quiz counts as
            // fully answered.
            val allAnswered = quiz.indices.all { it in answers.value }
            Button(onClick = { checked.value = true; onChecked(score, quiz.size) }, enabled = allAnswered) {
                Text(tr("courses.check"))
            }
        } else {
            Text(tr("courses.score", "score" to score, "total" to quiz.size),
                fontWeight = FontWeight.Bold, fontSize = 18.sp)
            if (score < quiz.size) {
                // Retry clears every answer and unlocks the options. It is offered only below a
                // full score.
                TextButton(onClick = { answers.value = emptyMap(); checked.value = false }) {
                    Text(tr("courses.retry"))
                }
            }
        }
        // The completion message and Next appear after any check, whatever the score, or when
        // `done` is already set.
        if (checked.value || done) {
            Text(
                if (isLast && allDone) tr("courses.allDone") else tr("courses.done"),
                fontWeight = FontWeight.Bold
            )
            if (!isLast) Button(onClick = onNext) { Text(tr("courses.next")) }
        }
    }
}

/*
 * A suspend function object that reports one lesson's id, score and total for courseId when
 * invoked.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.coroutines.CoroutineScope

/** Best-effort lesson completion marker. Failure ignored. */
internal class SaveLessonScore(
    private val courseId: String,
    private val lesson: Lesson,
    private val score: Int,
    private val total: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Catches every Throwable, cancellation included, so invoke never throws.
        try {
            Api.lessonDone(courseId, lesson.id, score, total)
        } catch (_: Throwable) {
        }
    }
}

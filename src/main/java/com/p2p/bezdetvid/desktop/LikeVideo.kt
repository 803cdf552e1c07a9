/*
 * Likes the video via Api and stores the returned count in likes; failures leave likes unchanged.
 */
package com.p2p.bezdetvid.desktop

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class LikeVideo(
    private val video: Video,
    private val likes: MutableState<Int>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching { Api.like(video.id) }.onSuccess { likes.value = it }
    }
}

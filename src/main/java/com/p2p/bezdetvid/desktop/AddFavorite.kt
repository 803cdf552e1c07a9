/*
 * Suspend handler that adds the video to favorites via Api and writes either a success or an error
 * text into message.
 */
package com.p2p.bezdetvid.desktop

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class AddFavorite(
    private val video: Video,
    private val favoriteAdded: String,
    private val message: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching { Api.addFavorite(video.id) }
            .onSuccess { message.value = favoriteAdded }
            .onFailure { message.value = trError((it as? ApiException)?.code) }
    }
}

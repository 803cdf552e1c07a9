/*
 * Looks up a kids class by the trimmed code via Api, storing the class or an error text.
 */
package com.p2p.bezdetvid.desktop

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class KidsClassLookup(
    private val code: MutableState<String>,
    private val cls: MutableState<KidsClass?>,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching { Api.kidsClass(code.value.trim()) }
            .onSuccess { cls.value = it }
            .onFailure { error.value = trError((it as? ApiException)?.code) }
        // Runs after either outcome, so busy is cleared even on failure.
        busy.value = false
    }
}

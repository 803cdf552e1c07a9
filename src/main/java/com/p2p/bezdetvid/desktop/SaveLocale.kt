package com.p2p.bezdetvid.desktop

import kotlinx.coroutines.CoroutineScope

/** Сохраняет язык через Api в фоне; ошибку глотаем. */
internal class SaveLocale(
    private val code: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any failure is swallowed, so the chosen language stays applied in the UI even if saving
        // it fails.
        runCatching { Api.saveLocale(code) }
    }
}

package com.p2p.bezdetvid.desktop

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Хранилище сессии: токен и локаль сохраняются в Preferences.
 * Состояние в Compose, поэтому UI реактивно переключается при входе/выходе.
 */
object Session {
    /**
     * Compose state, so screens reading it recompose on sign-in and sign-out.
     */
    var user by mutableStateOf<Account?>(null)
        private set

    fun signIn(account: Account) {
        // A null token leaves any previously stored token in place, while the user still switches.
        account.token?.let { prefs.put(KEY_TOKEN, it) }
        user = account
    }

    /** Восстановить аккаунт, не сохраняя токен заново. */
    fun restore(account: Account) {
        user = account
    }

    fun signOut() {
        // The token is removed before the state clears, so a recomposition triggered by user =
        // null never sees a stale token.
        prefs.remove(KEY_TOKEN)
        user = null
    }

    /**
     * Read from Preferences on every access, not from user, so it outlives restarts and restore.
     */
    val token: String? get() = prefs.get(KEY_TOKEN, null)

    /** Сохранённая локаль либо null; присвоение null удаляет значение. */
    var savedLocale: String?
        get() = prefs.get(KEY_LOCALE, null)
        set(v) = if (v == null) prefs.remove(KEY_LOCALE) else prefs.put(KEY_LOCALE, v)

    private val prefs = java.util.prefs.Preferences.userRoot().node("cz/1k-1m/bezdetvid")
    private const val KEY_TOKEN = "token"
    private const val KEY_LOCALE = "locale"
}

/*
 * Click callback that hands its captured scope and form states to loginDialogSubmit when invoked.
 */
package com.p2p.bezdetvid.desktop

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/** Отправка формы входа с логином и паролем. */
internal class LoginDialogSubmitClick(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val username: MutableState<String>,
    private val password: MutableState<String>,
    private val error: MutableState<String?>,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Passing the MutableState objects lets the callee read the current field values.
        loginDialogSubmit(scope, busy, username, password, error, onDismiss)
    }
}

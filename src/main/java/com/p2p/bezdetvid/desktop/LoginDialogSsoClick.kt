/*
 * Click callback that hands its captured scope, busy, error and onDismiss to loginDialogSso each
 * time it is invoked.
 */
package com.p2p.bezdetvid.desktop

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/** Обработчик входа через SSO. */
internal class LoginDialogSsoClick(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        loginDialogSso(scope, busy, error, onDismiss)
    }
}

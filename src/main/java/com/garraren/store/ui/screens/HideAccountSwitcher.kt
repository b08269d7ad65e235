/*
 * Callback that closes the account switcher by setting its shared visibility state to false.
 */
package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState

internal class HideAccountSwitcher(
    private val showAccountSwitcher: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAccountSwitcher.value = false
    }
}

/*
 * Callback that closes the logout dialog by setting its shared visibility state to false.
 */
package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState

internal class HideLogoutDialog(
    private val showLogoutDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showLogoutDialog.value = false
    }
}

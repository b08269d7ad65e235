/*
 * Callback for picking an account in the switcher: it asks the view model to switch to that stored
 * account by its id, then closes the switcher.
 */
package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState
import com.garraren.store.data.local.StoredAccount
import com.garraren.store.viewmodel.AuthViewModel

internal class SwitchAccountAndHide(
    private val authViewModel: AuthViewModel,
    private val account: StoredAccount,
    private val showAccountSwitcher: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        authViewModel.switchAccount(account.id)
        showAccountSwitcher.value = false
    }
}

package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Initial state for the registration confirm-password field. */
internal object AuthScreenRegConfirmPasswordState : () -> MutableState<String> {
    /**
     * A new empty state per call, independent of the password field's state.
     */
    override fun invoke(): MutableState<String> = mutableStateOf("")
}

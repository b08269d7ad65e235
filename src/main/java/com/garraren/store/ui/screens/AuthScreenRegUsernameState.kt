package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Initial state for the registration username field. */
internal object AuthScreenRegUsernameState : () -> MutableState<String> {
    /**
     * Each invoke builds a new empty state, so the holder must be remembered.
     */
    override fun invoke(): MutableState<String> = mutableStateOf("")
}

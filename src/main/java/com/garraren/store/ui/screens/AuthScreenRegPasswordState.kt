package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Initial state for the registration password field. */
internal object AuthScreenRegPasswordState : () -> MutableState<String> {
    /**
     * Fresh empty state per call; nothing here is shared with the login password.
     */
    override fun invoke(): MutableState<String> = mutableStateOf("")
}

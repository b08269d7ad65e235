package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Initial state for the registration display-name field. */
internal object AuthScreenRegDisplayNameState : () -> MutableState<String> {
    /**
     * Returns a separate empty state on every call, so no value carries over.
     */
    override fun invoke(): MutableState<String> = mutableStateOf("")
}

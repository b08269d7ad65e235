package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Initial state for the registration email field. */
internal object AuthScreenRegEmailState : () -> MutableState<String> {
    /**
     * Independent of the login email state; each call yields a new empty holder.
     */
    override fun invoke(): MutableState<String> = mutableStateOf("")
}

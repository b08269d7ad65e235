package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState

class RegUsernameUpdater(
    private val regUsernameDelegate: MutableState<String>
) : (String) -> Unit {
    /**
     * Raw text; the username is trimmed at submit.
     */
    override fun invoke(it: String) { writeRegUsername(regUsernameDelegate, it) }
}

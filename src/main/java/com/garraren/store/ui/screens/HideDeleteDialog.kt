/*
 * Callback that closes the delete-account dialog by setting its shared visibility state to false.
 */
package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState

internal class HideDeleteDialog(
    private val showDeleteDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteDialog.value = false
    }
}

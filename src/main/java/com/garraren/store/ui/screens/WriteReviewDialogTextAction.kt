/*
 * Text-change handler that replaces the shared review text state with each new string it receives.
 */
package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableState

internal class WriteReviewDialogTextAction(
    private val reviewText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        reviewText.value = text
    }
}

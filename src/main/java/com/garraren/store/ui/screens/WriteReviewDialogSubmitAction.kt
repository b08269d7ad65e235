/*
 * Submit handler for the review dialog: when the selected rating is positive, it marks the dialog
 * submitted and passes the rating and text to onSubmit.
 */
package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class WriteReviewDialogSubmitAction(
    private val onSubmit: (Int, String) -> Unit,
    private val selectedRating: MutableIntState,
    private val submitted: MutableState<Boolean>,
    private val reviewText: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Submitting requires a star rating to have been chosen
        if (selectedRating.intValue > 0) {
            // Set before the callback, so the flag already reads true while onSubmit runs.
            submitted.value = true
            onSubmit(selectedRating.intValue, reviewText.value)
        }
    }
}

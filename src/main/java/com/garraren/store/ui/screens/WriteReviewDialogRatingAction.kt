/*
 * Click handler that writes its fixed star value into the shared selected-rating state, replacing
 * any earlier choice.
 */
package com.garraren.store.ui.screens

import androidx.compose.runtime.MutableIntState

internal class WriteReviewDialogRatingAction(
    private val rating: Int,
    private val selectedRating: MutableIntState
) : () -> Unit {
    override fun invoke() {
        selectedRating.intValue = rating
    }
}

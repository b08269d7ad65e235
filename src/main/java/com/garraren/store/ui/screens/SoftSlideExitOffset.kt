/*
 * Mirrors SoftSlideEnterOffset for outgoing content: -width/3 toward a higher index, +width/3
 * otherwise, including when the indices are equal.
 */
package com.garraren.store.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope

class SoftSlideExitOffset(
    private val scope: AnimatedContentTransitionScope<Int>
) : (Int) -> Int {
    override fun invoke(fullWidth: Int): Int =
        if (scope.targetState > scope.initialState) -fullWidth / 3 else fullWidth / 3
}

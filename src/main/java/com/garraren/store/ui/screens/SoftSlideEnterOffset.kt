/*
 * Like EnterSlideOffset but with a third of the width: a width of 300 gives +100 toward a higher
 * index and -100 otherwise.
 */
package com.garraren.store.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope

class SoftSlideEnterOffset(
    private val scope: AnimatedContentTransitionScope<Int>
) : (Int) -> Int {
    override fun invoke(fullWidth: Int): Int =
        if (scope.targetState > scope.initialState) fullWidth / 3 else -fullWidth / 3
}

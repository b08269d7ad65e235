/*
 * Mirrors EnterSlideOffset for outgoing content: -width/4 when the target index is higher,
 * +width/4 otherwise, including when both indices are equal.
 */
package com.garraren.store.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope

class ExitSlideOffset(
    private val scope: AnimatedContentTransitionScope<Int>
) : (Int) -> Int {
    override fun invoke(fullWidth: Int): Int =
        if (scope.targetState > scope.initialState) -fullWidth / 4 else fullWidth / 4
}

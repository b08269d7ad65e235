/*
 * Computes the entering content's start offset: a quarter width toward a higher target index,
 * otherwise minus a quarter width, so 400 gives 100 or -100.
 */
package com.garraren.store.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope

class EnterSlideOffset(
    private val scope: AnimatedContentTransitionScope<Int>
) : (Int) -> Int {
    override fun invoke(fullWidth: Int): Int =
        if (scope.targetState > scope.initialState) fullWidth / 4 else -fullWidth / 4
}

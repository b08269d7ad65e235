/*
 * Exit transition moving content up and right by a third of its size while fading it out.
 */
package com.garraren.store.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideOut
import androidx.compose.ui.unit.IntOffset
import androidx.navigation.NavBackStackEntry

internal val ExitSlideAndFadeAlt: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = {
    slideOut(animationSpec = tween(400)) {
            // For 900x1500 the target is (300, -500); the fade finishes at 150 ms, during the 400
            // ms slide.
            size -> IntOffset(size.width / 3, -size.height / 3)
    } + fadeOut(animationSpec = tween(150))
}

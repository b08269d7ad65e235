/*
 * Exit transition that slides leaving content toward the upper right while quickly fading it out.
 */
package com.garraren.store.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideOut
import androidx.compose.ui.unit.IntOffset
import androidx.navigation.NavBackStackEntry

internal val ExitSlideAndFade: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = {
        slideOut(animationSpec = tween(400)) {
            // A 1080x1920 screen ends at (360, -640); the fade lasts 150 ms, so the content is
            // gone well before the 400 ms slide finishes.
            size -> IntOffset(size.width / 3, -size.height / 3)
        } + fadeOut(animationSpec = tween(150))
    }

/*
 * Enter transition for navigation entries that slides content in from the upper left while fading
 * it in.
 */
package com.garraren.store.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideIn
import androidx.compose.ui.unit.IntOffset
import androidx.navigation.NavBackStackEntry

internal val EnterSlideAndFade: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = {
    slideIn(animationSpec = tween(400)) { size -> IntOffset(-size.width / 3, -size.height / 3) } + fadeIn(
        animationSpec = tween(durationMillis = 300, delayMillis = 150)
    )
}

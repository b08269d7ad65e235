/*
 * Produces a gentler variant of FadeSlideTransition. It uses a longer fade-in, the third-width
 * offsets from SoftSlideEnterOffset and SoftSlideExitOffset, and springs with damping ratio 0.8.
 */
package com.garraren.store.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

object SoftSlideTransition : (AnimatedContentTransitionScope<Int>) -> ContentTransform {
    override fun invoke(animatedContent: AnimatedContentTransitionScope<Int>): ContentTransform {
        // A damping ratio of 0.8 is below 1, so the slides can overshoot slightly before settling.
        // Fade-in takes 250 ms and fade-out 150 ms, both with no delay, and both offsets read the
        // same scope.
        return (fadeIn(tween(250, 0), initialAlpha = 0f) +
                slideInHorizontally(
                    animationSpec = spring(dampingRatio = 0.8f, stiffness = 300f),
                    initialOffsetX = SoftSlideEnterOffset(animatedContent)
                )) togetherWith
               (fadeOut(tween(150, 0), targetAlpha = 0f) +
                slideOutHorizontally(
                    animationSpec = spring(dampingRatio = 0.8f, stiffness = 300f),
                    targetOffsetX = SoftSlideExitOffset(animatedContent)
                ))
    }
}

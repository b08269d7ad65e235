/*
 * Builds a combined fade-and-slide transform for Int-keyed animated content. The enter and exit
 * offset objects are built from the same scope, so both sides agree on the slide direction.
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

object FadeSlideTransition : (AnimatedContentTransitionScope<Int>) -> ContentTransform {
    override fun invoke(animatedContent: AnimatedContentTransitionScope<Int>): ContentTransform {
        // Fade-out (150 ms) ends before fade-in (200 ms), and neither has a delay. Both slides use
        // stiffness-300 springs with the default no-bounce damping.
        return (fadeIn(tween(200, 0),
            initialAlpha = 0f) +
            slideInHorizontally(
                animationSpec = spring(
                    stiffness = 300f),
                initialOffsetX = EnterSlideOffset(animatedContent)
            ))togetherWith
                (fadeOut(tween(150, 0),
                targetAlpha = 0f) +
                slideOutHorizontally(
                    animationSpec = spring(
                        stiffness = 300f),
                    targetOffsetX = ExitSlideOffset(animatedContent)
                ))
    }
}

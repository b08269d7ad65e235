/*
 * Draws a rounded button with a gradient fill and gradient border that shrinks with a bouncy
 * spring while held down. The fill comes from one of three sources in priority order: explicit
 * gradient colors, alpha variants of a background color, or the theme's primary and secondary
 * colors. One interaction source is shared by the clickable modifier and the press-state
 * collector, so the animation follows the real touch. The compact flag shrinks padding, icon,
 * spacing and font size together.
 */
package com.garraren.store.ui.components

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shared gradient button component.
 *
 * [gradientColors], when given, are drawn as they are. Otherwise, when [backgroundColor] is provided,
 * the gradient treatment adapts to that color family so the button still looks cohesive.
 */
@Composable
fun GradientButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    backgroundColor: Color? = null,
    gradientColors: List<Color>? = null,
    leadingIcon: ImageVector? = null,
    enabled: Boolean = true,
    compact: Boolean = false
) {
    // Remembered so the same source survives recomposition; a fresh one on each pass would drop
    // the press state that drives the scale.
    val interactionSource = remember { MutableInteractionSource() }
    // Turns true while a press is held on the clickable below, which emits its interactions into
    // this same source.
    val isPressed by interactionSource.collectIsPressedAsState()
    // Animates between 1 and 0.94, so a 100 dp wide button draws at 94 dp while held; the
    // medium-bouncy spring overshoots a little on release.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.94f else 1f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = 500f),
        label = "buttonScale"
    )
    
    // A disabled button keeps its colors and is only drawn at half opacity through the graphics
    // layer.
    val alpha = if (enabled) 1f else 0.5f
    
    val buttonShape = RoundedCornerShape(12.dp)
    
    // Theme-aware gradient colors
    val primaryColor = MaterialTheme.colorScheme.primary
    val secondaryColor = MaterialTheme.colorScheme.secondary
    
    // When a custom backgroundColor is given, derive the gradient from it
    val bgGradientBrush = if (gradientColors != null) {
        // Explicit gradientColors win over backgroundColor; with default bounds the colors run
        // evenly from the top-left to the bottom-right corner.
        Brush.linearGradient(gradientColors)
    } else if (backgroundColor != null) {
        // Only alpha changes, so the fill stays one hue, going from 85% down to 60% in the middle
        // and back up to 75% at the end.
        Brush.linearGradient(
            colors = listOf(
                backgroundColor.copy(alpha = 0.85f),
                backgroundColor.copy(alpha = 0.60f),
                backgroundColor.copy(alpha = 0.75f)
            )
        )
    } else {
        // Theme fallback runs from opaque primary to a translucent secondary.
        Brush.linearGradient(
            colors = listOf(
                primaryColor,
                primaryColor.copy(alpha = 0.8f),
                secondaryColor.copy(alpha = 0.7f)
            )
        )
    }
    
    // The border follows backgroundColor even when gradientColors drives the fill, and otherwise
    // uses the theme primary.
    val borderGradientColor = backgroundColor ?: primaryColor
    
    // Clip comes before border and background so both are rounded, and padding comes after
    // clickable so the whole padded area takes touches. The indication is null, so the scale is
    // the only press feedback.
    Box(
        modifier = modifier
            .graphicsLayer {
                // Scaling in the graphics layer changes only drawing, not measured size, so
                // neighbouring layout does not shift while pressed.
                scaleX = scale
                scaleY = scale
                // The explicit receiver is needed because the layer scope's own alpha property
                // would otherwise shadow the local value.
                this.alpha = alpha
            }
            .clip(buttonShape)
            .border(
                width = 1.dp,
                brush = Brush.linearGradient(
                    colors = listOf(
                        borderGradientColor.copy(alpha = 0.7f),
                        Color.White.copy(alpha = 0.15f),
                        borderGradientColor.copy(alpha = 0.4f)
                    )
                ),
                shape = buttonShape
            )
            .background(bgGradientBrush, alpha = 1f)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = onClick
            )
            .padding(horizontal = if (compact) 14.dp else 24.dp, vertical = if (compact) 8.dp else 12.dp),
        contentAlignment = Alignment.Center
    ) {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (leadingIcon != null) {
                // The icon has no content description, so accessibility services rely on the text
                // label. It is tinted white to match the text.
                Icon(
                    imageVector = leadingIcon,
                    contentDescription = null,
                    modifier = Modifier.size(if (compact) 16.dp else 20.dp),
                    tint = Color.White
                )
                // The gap is added only together with an icon, so a text-only button stays centred
                // with no leading space.
                Spacer(modifier = Modifier.width(if (compact) 5.dp else 8.dp))
            }
            // The label is always white whatever fill is chosen, and is bold with slight letter
            // spacing.
            Text(
                text = text,
                color = Color.White,
                fontSize = if (compact) 12.sp else 15.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.5.sp
            )
        }
    }
}

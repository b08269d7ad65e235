/*
 * Builds a frosted-glass panel look as a reusable modifier. It clips to a rounded shape and fills
 * it with a translucent dark surface. Behind the content it draws a stretched texture image and
 * then a faint white sheen. It ends with a gradient border in the same shape. The work runs inside
 * composed so that the texture can be loaded from resources within composition for each element
 * that uses it.
 */
package com.garraren.store.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.garraren.store.R
import com.garraren.store.ui.theme.cyberTeal
import com.garraren.store.ui.theme.darkSurface

/**
 * Apply a glass-frosted mosaic background with texture overlay.
 */
fun Modifier.glassMosaic(
    baseAlpha: Float = 0.70f,
    cornerRadius: Dp = 14.dp
): Modifier = composed {
    val shape = RoundedCornerShape(cornerRadius)

    // imageResource is a composable call, which is why the whole chain is built inside composed
    // rather than as a plain modifier chain.
    val textureBitmap: ImageBitmap = ImageBitmap.imageResource(id = R.drawable.glass_mosaic_texture)

    this
        .clip(shape)
        .background(
            color = darkSurface.copy(alpha = baseAlpha)
        )
        .drawBehind {
            // dstSize needs whole pixels, so sizes are truncated; a layout 0.6px wide becomes 0
            // and skips the texture.
            val w = size.width.toInt()
            val h = size.height.toInt()
            // Skip the texture while the layout has no area yet
            if (w > 0 && h > 0) {
                // The texture is stretched to the full area rather than tiled, at 30% opacity over
                // the dark fill.
                drawImage(
                    image = textureBitmap,
                    dstSize = IntSize(w, h),
                    alpha = 0.30f
                )
            }
            // Drawn after the texture so it sits on top: 4% white at the top fades to transparent
            // midway and 2% white at the bottom.
            drawRect(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.White.copy(alpha = 0.04f),
                        Color.Transparent,
                        Color.White.copy(alpha = 0.02f)
                    ),
                    startY = 0f,
                    endY = size.height
                )
            )
        }
        .border(
            width = 1.dp,
            brush = Brush.linearGradient(
                colors = listOf(
                    Color.White.copy(alpha = 0.10f),
                    cyberTeal.copy(alpha = 0.12f),
                    Color.White.copy(alpha = 0.06f)
                )
            ),
            shape = shape
        )
}

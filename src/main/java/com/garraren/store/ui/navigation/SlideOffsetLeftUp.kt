/*
 * Maps a size to an offset one third up and left: 100x50 gives (-33, -16).
 */
package com.garraren.store.ui.navigation

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

private val SlideOffsetLeftUp: (size: IntSize) -> IntOffset = { size ->
    IntOffset(-size.width / 3, -size.height / 3)
}

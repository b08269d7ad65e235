/*
 * Defines the app's named colors, which screens use directly, and a dark Material3 color scheme
 * built from them that ARGStoreTheme applies to its content.
 */
package com.garraren.store.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val cyberTeal = Color(0xFF00B4D8)
val electricPurple = Color(0xFFB388FF)
val darkSurface = Color(0xFF1A2538)
val textPrimary = Color(0xFFF1F5F9)
val textSecondary = Color(0xFFB0BEC5)
val textMuted = Color(0xFF8193A3)

/**
 * Roles not listed here keep the defaults of darkColorScheme; the error role is the one
 * AuthScreen's message text uses.
 */
private val StoreColors = darkColorScheme(
    primary = cyberTeal,
    secondary = electricPurple,
    background = Color(0xFF162234),
    surface = darkSurface,
    onPrimary = Color(0xFF0B1320),
    onSecondary = Color(0xFF0B1320),
    onBackground = textPrimary,
    onSurface = textPrimary,
    onSurfaceVariant = textSecondary,
    error = Color(0xFFFF6B6B)
)

@Composable
fun ARGStoreTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = StoreColors, content = content)
}

/*
 * Describes one navigation destination, with its route, label and distinct icons for the selected
 * and unselected states.
 */
package com.garraren.store.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

data class NavItem(
    val route: String,
    val label: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector
)

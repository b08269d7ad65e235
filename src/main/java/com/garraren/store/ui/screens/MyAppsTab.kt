/*
 * Names the two tab choices, INSTALLED and UPDATES, that a selection can hold.
 */
package com.garraren.store.ui.screens

internal enum class MyAppsTab { INSTALLED, UPDATES }

/*
 * Implements the composable destination function type directly, so an instance can serve as
 * navigation content that shows AccountScreen.
 */
package com.garraren.store.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.garraren.store.ui.screens.AccountScreen
import com.garraren.store.viewmodel.AuthViewModel

class AccountComposableAlt(private val authViewModel: AuthViewModel, private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(animatedContentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The animation scope and entry go unused; the screen gets the shared view model, and
        // tapping add-account pushes Routes.authAddAccount() onto the held controller.
        AccountScreen(
            viewModel = authViewModel,
            onAddAccountClick = { navController.navigate(Routes.authAddAccount()) }
        )
    }
}

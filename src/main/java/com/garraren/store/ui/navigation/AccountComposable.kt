/*
 * Wraps AccountScreen as a navigation destination: the class is itself the composable content
 * function, so an instance can be passed wherever that function type is expected.
 */
package com.garraren.store.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.garraren.store.ui.screens.AccountScreen
import com.garraren.store.viewmodel.AuthViewModel

class AccountComposable(private val authViewModel: AuthViewModel, private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(animatedContentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Neither the scope nor the back-stack entry is read; the add-account tap always navigates
        // through the held controller to Routes.authAddAccount().
        AccountScreen(
            viewModel = authViewModel,
            onAddAccountClick = { navController.navigate(Routes.authAddAccount()) }
        )
    }
}

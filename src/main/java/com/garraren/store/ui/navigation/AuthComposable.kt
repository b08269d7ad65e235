/*
 * Builds the sign-in destination: it reads an add-account flag from the back-stack entry, then
 * shows AuthScreen, whose back and skip actions both leave for "home".
 */
package com.garraren.store.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.garraren.store.ui.screens.AuthScreen
import com.garraren.store.viewmodel.AuthViewModel

class AuthComposable(private val authViewModel: AuthViewModel, private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A null arguments bundle falls back to false through the elvis, and Bundle.getBoolean
        // also returns false when the key is absent.
        val isAddingAccount = backStackEntry.arguments?.getBoolean("addAccount") ?: false
        AuthScreen(
            viewModel = authViewModel,
            onBackClick = {
                navController.navigate("home") {
                    // The popUpTo with inclusive removes "auth" itself from the back stack, so
                    // pressing Back on home does not reopen this screen.
                    popUpTo("auth") { inclusive = true }
                }
            },
            onSkip = {
                authViewModel.skipAuth()
                navController.navigate("home") {
                    // skipAuth runs before this navigation, and the same inclusive pop leaves no
                    // auth entry behind.
                    popUpTo("auth") { inclusive = true }
                }
            },
            isAddingAccount = isAddingAccount
        )
    }
}

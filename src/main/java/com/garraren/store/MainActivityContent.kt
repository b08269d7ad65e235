/*
 * Renders the store's root UI as a composable function object bound to a MainActivity. It gets the
 * AuthViewModel, shares it with the activity, passes it any pending OAuth deep link, and waits for
 * initialization before choosing a start route from login state. The current route then decides
 * whether the bottom navigation shows and which screen index StoreBackground receives.
 */
package com.garraren.store

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.garraren.store.ui.components.StoreBackground
import com.garraren.store.viewmodel.AuthViewModel

internal class MainActivityContent(
    private val activity: MainActivity
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        val authViewModel: AuthViewModel = viewModel()
        // Gives the activity a reference to the same view model instance the composition uses.
        activity.authViewModelRef = authViewModel

        // Consume a pending OAuth deep link, if any
        activity.pendingAuthUri?.let { uri ->
            authViewModel.handleOAuthDeepLink(uri)
            // Clearing the URI makes the deep link handled once; otherwise each recomposition
            // would pass it again.
            activity.pendingAuthUri = null
        }

        val isInitialized by authViewModel.isInitialized.collectAsState()
        val isLoggedIn by authViewModel.isLoggedIn.collectAsState()
        val isAuthSkipped by authViewModel.isAuthSkipped.collectAsState()

        // Until initialization, only an empty full-size Box is drawn, so the start route is never
        // chosen from login state that has not settled yet.
        if (!isInitialized) {
            Box(modifier = Modifier.fillMaxSize())
            return
        }

        val startDestination = if (isLoggedIn || isAuthSkipped) "home" else "auth"

        val navController = rememberNavController()
        val navBackStackEntry by navController.currentBackStackEntryAsState()
        val currentRoute = navBackStackEntry?.destination?.route
        val showBottomNav = currentRoute in listOf("home", "myapps", "account", "settings")

        // Recomputed only when the route changes; for example "settings" gives 2 like "account",
        // "app/…" gives 3, and a null or unknown route falls back to 0.
        val screenIndex = remember(currentRoute) {
            when {
                currentRoute == "home" -> 0
                currentRoute == "myapps" -> 1
                currentRoute == "account" || currentRoute == "settings" -> 2
                currentRoute?.startsWith("app/") == true -> 3
                else -> 0
            }
        }

        StoreBackground(screenIndex = screenIndex) {
            MainActivityNavContent(
                showBottomNav = showBottomNav,
                currentRoute = currentRoute,
                navController = navController,
                authViewModel = authViewModel,
                startDestination = startDestination
            )
        }
    }
}

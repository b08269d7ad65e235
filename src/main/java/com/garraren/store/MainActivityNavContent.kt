/*
 * Builds the app's navigation shell: a Scaffold with a bottom bar and a NavHost as its content.
 * The caller passes in the back-stack state (showBottomNav, currentRoute) and the start
 * destination, so this function only draws them. Screens never hold navController. They get
 * lambdas built here, such as openApp, which turns an app id into an app-detail route. The
 * Scaffold's inner padding is applied to the NavHost so that content stays clear of the bar. The
 * one AuthViewModel passed in is shared by the auth, account and settings destinations.
 */
package com.garraren.store

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.automirrored.outlined.List
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.garraren.store.ui.components.NavItem
import com.garraren.store.ui.navigation.AccountComposable
import com.garraren.store.ui.navigation.AuthComposable
import com.garraren.store.ui.navigation.EnterSlideAndFade
import com.garraren.store.ui.navigation.ExitSlideAndFade
import com.garraren.store.ui.navigation.ExitSlideAndFadeAlt
import com.garraren.store.ui.navigation.Routes
import com.garraren.store.ui.screens.AppDetailScreen
import com.garraren.store.ui.screens.HomeScreen
import com.garraren.store.ui.screens.MyAppsScreen
import com.garraren.store.ui.screens.SettingsScreen
import com.garraren.store.ui.theme.darkSurface
import com.garraren.store.viewmodel.AuthViewModel

/**
 * The list order is the tab order in the bar. Each item's route is compared with currentRoute to
 * choose its filled or outlined icon.
 */
private val navItems = listOf(
    NavItem(Routes.HOME, "Home", Icons.Filled.Home, Icons.Outlined.Home),
    NavItem(Routes.MY_APPS, "My Apps", Icons.AutoMirrored.Filled.List, Icons.AutoMirrored.Outlined.List),
    NavItem(Routes.ACCOUNT, "Account", Icons.Filled.Person, Icons.Outlined.Person)
)

/**
 * The NavHost over [Routes], with the bottom bar on the top-level routes only. The composable classes
 * are called directly, since the Compose compiler gives a class implementing a composable function
 * type no bridge for the library's generic call.
 */
@Composable
internal fun MainActivityNavContent(
    showBottomNav: Boolean,
    currentRoute: String?,
    navController: NavHostController,
    authViewModel: AuthViewModel,
    startDestination: String
) {
    // Home and My Apps both use this lambda, so a given id opens the same detail route from either
    // list.
    val openApp: (String) -> Unit = { navController.navigate(Routes.appDetail(it)) }
    // The transparent container lets whatever is drawn behind this Scaffold show through the
    // screens.
    Scaffold(
        containerColor = Color.Transparent,
        bottomBar = {
            if (showBottomNav) {
                // The bar is drawn at 92% opacity over the surface color.
                NavigationBar(containerColor = darkSurface.copy(alpha = 0.92f)) {
                    navItems.forEach { item ->
                        val selected = currentRoute == item.route
                        // Selection is exact string equality, so a current route that matches no
                        // tab highlights none of them.
                        NavigationBarItem(
                            selected = selected,
                            onClick = {
                                navController.navigate(item.route) {
                                    // When Home is on the back stack, this pops every destination
                                    // above it before navigating. Switching tabs therefore does
                                    // not pile tab screens on one another, and Back from a tab
                                    // lands on Home.
                                    popUpTo(Routes.HOME)
                                    // Re-tapping the current tab does not push a second copy of
                                    // it.
                                    launchSingleTop = true
                                }
                            },
                            icon = {
                                Icon(if (selected) item.selectedIcon else item.unselectedIcon, contentDescription = null)
                            },
                            label = { Text(item.label) }
                        )
                    }
                }
            }
        }
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = startDestination,
            modifier = Modifier.padding(padding),
            enterTransition = EnterSlideAndFade,
            exitTransition = ExitSlideAndFade,
            popExitTransition = ExitSlideAndFadeAlt
        ) {
            // The addAccount query argument is optional and defaults to false, so the auth
            // destination matches both with and without the flag. The composable class is invoked
            // with the animated scope as this and the back-stack entry.
            composable(
                "${Routes.AUTH}?addAccount={addAccount}",
                arguments = listOf(navArgument("addAccount") { type = NavType.BoolType; defaultValue = false })
            ) { entry -> AuthComposable(authViewModel, navController)(this, entry) }
            // Home can navigate both to an app's detail and to the account tab.
            composable(Routes.HOME) {
                HomeScreen(onNavigateToApp = openApp, onNavigateToAccount = { navController.navigate(Routes.ACCOUNT) })
            }
            // appId is read from the route's arguments; a missing one becomes an empty string
            // rather than null.
            composable(Routes.APP_DETAIL) { entry ->
                AppDetailScreen(appId = entry.arguments?.getString("appId").orEmpty(), onBack = { navController.popBackStack() })
            }
            // My Apps only needs the shared openApp lambda.
            composable(Routes.MY_APPS) { MyAppsScreen(onNavigateToApp = openApp) }
            // Called the same way as the auth destination, and with the same AuthViewModel
            // instance.
            composable(Routes.ACCOUNT) { entry -> AccountComposable(authViewModel, navController)(this, entry) }
            // Settings is not in navItems, so no tab is highlighted on it.
            composable(Routes.SETTINGS) {
                // This is the add-account variant of the auth route, as opposed to the plain
                // sign-in entry.
                SettingsScreen(authViewModel, onNavigateToAuth = { navController.navigate(Routes.authAddAccount()) })
            }
        }
    }
}

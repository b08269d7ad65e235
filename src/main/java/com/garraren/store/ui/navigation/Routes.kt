/*
 * Holds the navigation route strings; appDetail fills APP_DETAIL's appId placeholder, and
 * authAddAccount adds an addAccount query flag to AUTH.
 */
package com.garraren.store.ui.navigation

object Routes {
    const val AUTH = "auth"
    const val HOME = "home"
    const val APP_DETAIL = "app/{appId}"
    const val MY_APPS = "myapps"
    const val ACCOUNT = "account"
    fun appDetail(appId: String): String =
        "app/" + appId
    fun authAddAccount(): String = "auth?addAccount=true"
    const val SETTINGS = "settings"
}

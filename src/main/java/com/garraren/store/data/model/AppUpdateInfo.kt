package com.garraren.store.data.model

/**
 * A catalog app whose version is newer than the installed one.
 */
data class AppUpdateInfo(
    val id: String = "",
    val packageName: String = "",
    val name: String = "",
    val installedVersionCode: Int = 0,
    val versionCode: Int = 0,
    val versionName: String = ""
)

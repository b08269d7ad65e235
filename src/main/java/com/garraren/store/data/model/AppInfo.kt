package com.garraren.store.data.model

/**
 * One catalog app as the server sends it; missing fields keep their defaults.
 */
data class AppInfo(
    val id: String = "",
    val name: String = "",
    val packageName: String = "",
    val versionCode: Int = 0,
    val versionName: String = "",
    val developer: String = "",
    val shortDescription: String = "",
    val description: String = "",
    val category: String = "",
    val sizeFormatted: String = "",
    val screenshotCount: Int = 0
)

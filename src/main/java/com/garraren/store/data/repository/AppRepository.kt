/*
 * Gives callers one entry point for store data. Catalog reads and URL building pass straight
 * through to ApiService, while the installed-app records are read from and written to the local
 * DAO. checkUpdates is the one method that joins the two sides: it sends the recorded installs to
 * the server, which answers with the apps that have newer versions.
 */
package com.garraren.store.data.repository

import com.garraren.store.data.local.AppDatabase
import com.garraren.store.data.local.InstalledApp
import com.garraren.store.data.model.AppInfo
import com.garraren.store.data.model.AppUpdateInfo
import com.garraren.store.data.model.Category
import com.garraren.store.data.remote.ApiService

/**
 * Catalog calls go to ApiService; installed apps live in the Room database.
 */
class AppRepository(database: AppDatabase) {

    /**
     * The DAO is obtained once at construction and reused by every local call.
     */
    private val installedAppDao = database.installedAppDao()

    suspend fun getApps(category: String? = null): List<AppInfo> = ApiService.getApps(category)

    suspend fun getFeaturedApps(): List<AppInfo> = ApiService.getFeaturedApps()

    suspend fun getCategories(): List<Category> = ApiService.getCategories()

    suspend fun getAppDetail(id: String): AppInfo? = ApiService.getAppDetail(id)

    suspend fun getInstalledApps(): List<InstalledApp> = installedAppDao.getAll()

    // Packages and version codes are sent paired by position.
    suspend fun checkUpdates(): List<AppUpdateInfo> {
        val installed = installedAppDao.getAll()
        // Both lists are mapped from the same snapshot, so index i of each describes the same app.
        // An empty table sends two empty lists.
        return ApiService.checkUpdates(installed.map { it.packageName }, installed.map { it.versionCode })
    }

    suspend fun markInstalled(app: AppInfo) {
        // Stores the catalog's name and version as this package's installed record.
        installedAppDao.insertOrReplace(InstalledApp(app.packageName, app.name, app.versionCode, app.versionName))
    }

    fun iconUrl(appId: String) = ApiService.iconUrl(appId)
    fun screenshotUrl(appId: String, index: Int) = ApiService.screenshotUrl(appId, index)
    fun downloadUrl(appId: String) = ApiService.downloadUrl(appId)
}

/*
 * Room row recording one installed app, keyed by package name so each package keeps one row.
 */
package com.garraren.store.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "installed_apps")
data class InstalledApp(
    @PrimaryKey val packageName: String,
    val name: String,
    val versionCode: Int,
    val versionName: String,
    val installedAt: Long = System.currentTimeMillis(),
)

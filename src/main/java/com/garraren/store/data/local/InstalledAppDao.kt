/*
 * Room access to installed_apps rows by package name.
 */
package com.garraren.store.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface InstalledAppDao {
    @Query("SELECT * FROM installed_apps")
    suspend fun getAll(): List<InstalledApp>

    /**
     * Returns null when no row has that package name.
     */
    @Query("SELECT * FROM installed_apps WHERE packageName = :packageName")
    suspend fun getByPackage(packageName: String): InstalledApp?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrReplace(app: InstalledApp)

    /**
     * Deleting a package that has no row does nothing and raises no error.
     */
    @Query("DELETE FROM installed_apps WHERE packageName = :packageName")
    suspend fun delete(packageName: String)
}

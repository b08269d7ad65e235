/*
 * The closed set of an app's install states, including when an update is available.
 */
package com.garraren.store.data.model

sealed class InstallStatus {
    object NotInstalled : InstallStatus()
    object Installed : InstallStatus()
    object UpdateAvailable : InstallStatus()
}

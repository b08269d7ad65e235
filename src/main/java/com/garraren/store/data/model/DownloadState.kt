/*
 * The closed set of states an app download moves through, from idle to installed.
 */
package com.garraren.store.data.model

sealed class DownloadState {
    object Idle : DownloadState()
    data class Downloading(val progress: Float) : DownloadState()
    data class Error(val message: String) : DownloadState()
    object Installing : DownloadState()
    object Installed : DownloadState()
}

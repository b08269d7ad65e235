/*
 * Backs an app-detail screen by holding the shown app, its install status, its reviews and the
 * download progress as state flows for the UI to collect. loadApp fills _appDetail from
 * AppRepository. checkInstallStatus, launchApp, uninstallApp and downloadAndInstall all read that
 * value first and silently return when it is still null, so they only act after a load has
 * succeeded. Reviews go through ApiService, and submitting one needs a token from AuthStore.
 * Coroutines run in viewModelScope, so pending loads, submits and installs are cancelled when the
 * view model is cleared.
 */
package com.garraren.store.viewmodel

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.garraren.store.data.local.AppDatabase
import com.garraren.store.data.local.AuthStore
import com.garraren.store.data.model.AppInfo
import com.garraren.store.data.model.DownloadState
import com.garraren.store.data.model.InstallStatus
import com.garraren.store.data.model.Review
import com.garraren.store.data.remote.ApiService
import com.garraren.store.data.repository.AppRepository
import com.garraren.store.download.DownloadManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class AppDetailViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AppRepository(AppDatabase.getInstance(application))
    private val downloadManager = DownloadManager(application)
    private val authStore = AuthStore(application)

    private val _appDetail = MutableStateFlow<AppInfo?>(null)
    val appDetail: StateFlow<AppInfo?> = _appDetail.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Exposes the manager's own StateFlow object rather than a copy, so the screen sees the same
     * states that downloadAndInstall waits on below.
     */
    val downloadState: StateFlow<DownloadState> = downloadManager.state

    // Reviews state
    private val _reviews = MutableStateFlow<List<Review>>(emptyList())
    val reviews: StateFlow<List<Review>> = _reviews.asStateFlow()

    private val _averageRating = MutableStateFlow(0.0)
    val averageRating: StateFlow<Double> = _averageRating.asStateFlow()

    private val _totalReviews = MutableStateFlow(0)
    val totalReviews: StateFlow<Int> = _totalReviews.asStateFlow()

    private val _isSubmittingReview = MutableStateFlow(false)
    val isSubmittingReview: StateFlow<Boolean> = _isSubmittingReview.asStateFlow()

    private val _reviewSubmitError = MutableStateFlow<String?>(null)
    val reviewSubmitError: StateFlow<String?> = _reviewSubmitError.asStateFlow()

    private val _installStatus = MutableStateFlow<InstallStatus>(InstallStatus.NotInstalled)
    val installStatus: StateFlow<InstallStatus> = _installStatus.asStateFlow()

    /**
     * Without a context it falls back to the Application, which is how loadApp calls it. Only
     * NameNotFoundException is caught, so any other PackageManager failure reaches the caller.
     */
    fun checkInstallStatus(context: Context? = null) {
        val ctx = context ?: getApplication<Application>()
        val app = _appDetail.value
        if (app == null) {
            Log.w("AppDetail", "checkInstallStatus: appDetail is null")
            return
        }

        val pm = ctx.packageManager
        Log.w("AppDetail", "checkInstallStatus: checking ${app.packageName}")
        try {
            val installed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The full long version code, so a versionCodeMajor takes part in the compare.
                pm.getPackageInfo(app.packageName, 0).longVersionCode
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageInfo(app.packageName, 0).versionCode.toLong()
            }
            Log.w("AppDetail", "checkInstallStatus: installed=$installed, store=${app.versionCode}")
            // For example, installed 41 and store 42 gives UpdateAvailable, while installed 42 or
            // 43 gives Installed, so a newer local build is never reported as needing an update.
            _installStatus.value = if (installed < app.versionCode) {
                InstallStatus.UpdateAvailable
            } else {
                InstallStatus.Installed
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.w("AppDetail", "checkInstallStatus: NOT installed")
            _installStatus.value = InstallStatus.NotInstalled
        }
    }

    /**
     * getLaunchIntentForPackage returns null for a package with no launcher entry, and then
     * nothing is started.
     */
    fun launchApp(context: Context) {
        val app = _appDetail.value ?: return
        val intent = context.packageManager.getLaunchIntentForPackage(app.packageName)
        intent?.let { context.startActivity(it) }
    }

    fun uninstallApp(context: Context) {
        val app = _appDetail.value ?: return
        // ACTION_DELETE with a package: URI asks the system to show its uninstall confirmation.
        // NEW_TASK lets a non-activity context start it. Install status is not re-checked
        // afterwards, so it stays stale until checkInstallStatus runs again.
        val intent = Intent(Intent.ACTION_DELETE).apply {
            data = Uri.parse("package:${app.packageName}")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * checkInstallStatus runs only after the new detail is stored, so it compares against this
     * app. If the repository throws, the previous detail and status stay in place, and isLoading
     * is still cleared in finally.
     */
    fun loadApp(appId: String) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                _appDetail.value = repository.getAppDetail(appId)
                checkInstallStatus()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * All three review flows come from one response, so on failure none of them changes and
     * earlier reviews stay shown.
     */
    fun loadReviews(appId: String) {
        viewModelScope.launch {
            try {
                val response = ApiService.getReviews(appId)
                _reviews.value = response.reviews
                _averageRating.value = response.average_rating
                _totalReviews.value = response.total
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The error is cleared up front so a stale message is not shown during a new attempt. Only the
     * token flow's first value is used. When it is null, no request is sent.
     */
    fun submitReview(appId: String, rating: Int, reviewText: String) {
        viewModelScope.launch {
            _isSubmittingReview.value = true
            _reviewSubmitError.value = null
            try {
                val token = authStore.getToken().first()
                if (token != null) {
                    val success = ApiService.submitReview(
                        appId = appId,
                        rating = rating,
                        reviewText = reviewText,
                        token = token
                    )
                    if (success) {
                        // loadReviews starts its own coroutine, so isSubmittingReview turns false
                        // before the refreshed list arrives.
                        loadReviews(appId)
                    } else {
                        _reviewSubmitError.value = "Failed to submit review"
                    }
                } else {
                    _reviewSubmitError.value = "You must be logged in to submit a review"
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _reviewSubmitError.value = e.message ?: "Error submitting review"
            } finally {
                _isSubmittingReview.value = false
            }
        }
    }

    /**
     * Lets the screen dismiss a shown error without submitting again.
     */
    fun clearReviewError() {
        _reviewSubmitError.value = null
    }

    fun downloadAndInstall(context: Context) {
        val app = _appDetail.value ?: return

        // Check install permission
        if (!context.packageManager.canRequestPackageInstalls()) {
            val intent = Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:${context.packageName}")
            ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            context.startActivity(intent)
            return
        }

        viewModelScope.launch {
            try {
                downloadManager.downloadAndInstall(app.id, app.packageName)
                // downloadAndInstall returns once the session is committed (or on an error it has
                // already reported), so the outcome is the system's later answer: mark the app
                // installed only when that answer is a success.
                if (downloadManager.state.first { it !is DownloadState.Installing } is DownloadState.Installed) {
                    repository.markInstalled(app)
                    // Re-check install status
                    checkInstallStatus(context)
                }
            } catch (e: Exception) {
                // Failures are only logged here. Any error the manager reports itself reaches the
                // screen through downloadState.
                e.printStackTrace()
            }
        }
    }

    fun resetDownloadState() {
        downloadManager.resetState()
    }

    /**
     * These helpers only delegate to the repository, so the screen gets its URLs without holding a
     * repository of its own.
     */
    fun iconUrl(appId: String) = repository.iconUrl(appId)
    fun screenshotUrl(appId: String, index: Int) = repository.screenshotUrl(appId, index)
    fun downloadUrl(appId: String) = repository.downloadUrl(appId)
}

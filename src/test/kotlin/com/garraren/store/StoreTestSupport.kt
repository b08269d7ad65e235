package com.garraren.store

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.test.core.app.ApplicationProvider
import catalogstub.CatalogServer
import com.garraren.store.data.local.AppDatabase
import com.garraren.store.data.local.AuthStore
import com.garraren.store.data.remote.ApiService
import com.garraren.store.data.remote.AuthApi
import com.garraren.store.data.remote.AuthResult
import com.garraren.store.download.InstallReceiver
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** One catalog stand-in for the whole test run. */
object StandIn {
    val server: CatalogServer by lazy { CatalogServer().start() }
    private val users = AtomicInteger()
    fun nextName(prefix: String) = "$prefix${users.incrementAndGet()}"
}

fun app(): Application = ApplicationProvider.getApplicationContext()

fun authStore() = AuthStore(app())

/**
 * Points the app at the stand-in and empties the stores that live for the whole process (the
 * DataStore and the Room database), so each test starts as a fresh install.
 */
fun freshStart(): CatalogServer = runBlocking {
    ApiService.baseUrl = StandIn.server.url
    val store = authStore()
    store.getAccounts().first().forEach { store.removeAccount(it.id) }
    store.clearAuth()
    store.setAuthSkipped(false)
    val dao = AppDatabase.getInstance(app()).installedAppDao()
    dao.getAll().forEach { dao.delete(it.packageName) }
    InstallReceiver.onInstallResult = null
    // The view model factory keeps the first test's Application; view models must get this one's.
    AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    StandIn.server
}

/** Registers a new user on the stand-in; [signIn] also stores it as the active account. */
fun newUser(prefix: String = "user", signIn: Boolean = true): AuthResult = runBlocking {
    val name = StandIn.nextName(prefix)
    val result = AuthApi.register("$name@example.com", name, "secret123", "User $name")
    check(result.success) { result.error }
    if (signIn) authStore().saveAuth(result.token, result.user!!)
    result
}

fun launchMain(intent: Intent? = null): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup()

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** Runs the main looper until [condition] holds, for code that runs outside any screen. */
fun awaitMain(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Plays the browser for the [provider] sign-in just started: asks the stand-in, as started; its return link. */
fun browserReturn(provider: String): Uri {
    var started: Intent? = null
    awaitMain { shadowOf(app()).nextStartedActivity?.also { started = it } != null }
    val browser = started!!
    check(browser.action == Intent.ACTION_VIEW && browser.dataString!!.startsWith("${StandIn.server.url}/api/auth/$provider?state="))
    val signIn = URL(browser.dataString).openConnection() as HttpURLConnection
    signIn.instanceFollowRedirects = false
    return Uri.parse(signIn.getHeaderField("Location"))
}

/** Runs the main looper for a while, for work that is to change nothing. */
fun idleMain(millis: Long = 500) {
    val end = System.currentTimeMillis() + millis
    awaitMain { System.currentTimeMillis() > end }
}

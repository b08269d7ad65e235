/*
 * Tests installing, opening and uninstalling apps while the tests themselves play the system
 * installer's answer. QuietSession records every file written into an install session and swallows
 * commit, so a session stays open until answer sends the completion broadcast. A test waits for
 * one session and the app's PendingIntent for it, sends the chosen status, then idles the main
 * looper so the receiver runs. downloadBranches serves its own HTTP answers to drive the download
 * paths from a 404 to a bundle with no APKs.
 */
package com.garraren.store

import android.app.PendingIntent
import android.content.*
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller.*
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.garraren.store.data.local.AppDatabase
import com.garraren.store.data.model.DownloadState
import com.garraren.store.data.remote.ApiService
import com.garraren.store.download.*
import com.sun.net.httpserver.HttpServer
import java.io.*
import java.net.InetSocketAddress
import java.util.zip.*
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowPackageInstaller

/** Robolectric answers each commit at once with no status, which no device does; here the tests answer. Records the writes. */
@Implements(Session::class)
class QuietSession : ShadowPackageInstaller.ShadowSession() {
    /**
     * Records each write's file name and declared length before passing the call on.
     */
    @Implementation override fun openWrite(name: String, offset: Long, length: Long): OutputStream =
        super.openWrite(name, offset, length).also { written += name to length }
    /**
     * Commit does nothing, so no status arrives until a test calls answer.
     */
    @Implementation override fun commit(receiver: IntentSender) {}
    /**
     * Kept on the companion so the test can read writes made by any session; setUp clears it each
     * time.
     */
    companion object { val written = mutableListOf<Pair<String, Long>>() }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [QuietSession::class])
class InstallTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val pm get() = app().packageManager
    // Made here, before an IO thread makes its own: each Robolectric installer keeps its own sessions.
    private val installer = pm.packageInstaller
    private val sessions get() = installer.allSessions
    private val written = QuietSession.written
    /**
     * Reads the stored installed-app row for the notes package; null means none was recorded.
     */
    private fun notes() = runBlocking { AppDatabase.getInstance(app()).installedAppDao().getByPackage("com.example.notes") }

    @Before fun setUp() {
        freshStart()
        runBlocking { authStore().setAuthSkipped(true) }
        // Grants the install-from-unknown-sources permission by default; one test withdraws it.
        shadowOf(pm).setCanRequestPackageInstalls(true)
        written.clear()
    }

    /**
     * FLAG_NO_CREATE returns an existing PendingIntent or null, so this probes whether the app has
     * registered its completion broadcast for a session id without creating one.
     */
    private fun pending(id: Int) = PendingIntent.getBroadcast(app(), id,
        Intent(app(), InstallReceiver::class.java).setAction("com.garraren.store.INSTALL_COMPLETE"),
        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_NO_CREATE)

    /** Plays the system's answer to the one committed session. */
    private fun answer(status: Int, message: String? = null) {
        // Waiting for the PendingIntent too ensures the app is listening before the status is
        // sent.
        awaitMain { sessions.size == 1 && pending(sessions[0].sessionId) != null }
        val id = sessions[0].sessionId
        pending(id).send(app(), 0, Intent().putExtra(EXTRA_STATUS, status)
            .putExtra(EXTRA_SESSION_ID, id).putExtra(EXTRA_STATUS_MESSAGE, message))
        // Runs the main looper so the receiver and the state updates it causes happen before the
        // caller checks them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openNotes(button: String = "Install") = launchMain().also {
        compose.waitForText("Quick Notes")
        compose.onAllNodesWithText("Quick Notes")[0].performClick()
        compose.waitForText(button)
        // Presses the given button on the notes page; the activity is returned so a test can drive
        // its lifecycle.
        compose.onNodeWithText(button).performClick()
    }

    /**
     * Runs a download and install for the given app id with token "t" on a new manager and returns
     * it for its state.
     */
    private fun download(id: String) = DownloadManager(app()).also { runBlocking { it.downloadAndInstall(id, "t") } }

    @Test fun installsFromPage() {
        val main = openNotes()
        compose.waitForText("Installing…")
        // A device holds the package before its installer answers success.
        shadowOf(pm).installPackage(PackageInfo().apply { packageName = "com.example.notes"; longVersionCode = 12 })
        answer(STATUS_SUCCESS)
        compose.waitForText("Open")
        compose.onNodeWithText("Uninstall").assertExists()
        // The notes app installs as a single APK written at its full served length.
        assertEquals(listOf("com.example.notes.apk" to 441L), written)
        // The installed row records version code 12, the code the package manager now reports.
        compose.waitUntil { notes()?.versionCode == 12 }
        // Removed by the system's uninstaller; back in the store, the page offers Install again.
        main.pause().stop()
        shadowOf(pm).removePackage("com.example.notes")
        main.restart().resume()
        compose.waitForText("Install")
        compose.onNodeWithText("Open").assertDoesNotExist()
    }

    @Test fun bundleInstallsAsOneSession() {
        val dm = download("chess")
        // base + the device's ABI split + its density split, each at its full size
        assertEquals(3, written.size)
        assertEquals("base.apk", written[0].first)
        // Each part's declared length must equal the size of the matching file under
        // stubs/data/apks/chess.
        written.forEach { (name, length) -> assertEquals(File("stubs/data/apks/chess", name).length(), length) }
        answer(STATUS_SUCCESS)
        // One success answer covers the whole bundle, since all three parts sit in one session.
        assertEquals(DownloadState.Installed, dm.state.value)
    }

    @Test fun installerFailureShowsItsMessage() {
        openNotes()
        answer(STATUS_FAILURE, "INSTALL_FAILED_INSUFFICIENT_STORAGE")
        compose.waitForText("INSTALL_FAILED_INSUFFICIENT_STORAGE")
        compose.onNodeWithText("Dismiss").assertExists()
        // A short wait gives a wrongly made database write time to land before the check.
        Thread.sleep(300) // time for a wrong database write
        assertNull(notes())
    }

    @Test fun withoutPermissionInstallOpensSettings() {
        shadowOf(pm).setCanRequestPackageInstalls(false)
        openNotes()
        compose.waitForIdle()
        val started = shadowOf(app()).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.action)
        assertEquals("package:com.garraren.store", started.dataString)
        // The app sends the user to settings instead of opening an install session.
        assertTrue(sessions.isEmpty())
    }

    @Test fun openAndUninstallStartTheirIntents() {
        val pkg = "com.example.notes"
        val main = ComponentName(pkg, "$pkg.Main")
        // Installs the package and gives it a launcher activity so Open can resolve a component.
        shadowOf(pm).run {
            installPackage(PackageInfo().apply { packageName = pkg; longVersionCode = 12 })
            addActivityIfNotPresent(main)
            addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        openNotes("Open")
        assertEquals(main, shadowOf(app()).nextStartedActivity.component)
        compose.onNodeWithText("Uninstall").performClick()
        val delete = shadowOf(app()).nextStartedActivity
        assertEquals(Intent.ACTION_DELETE, delete.action)
        assertEquals("package:$pkg", delete.dataString)
    }

    @Test fun downloadBranches() {
        // "nope" is not in the catalog, so the download fails on a 404 and no session is opened.
        val error = download("nope").state.value as DownloadState.Error
        assertEquals("Download failed: 404 Not Found", error.message)
        assertTrue(sessions.isEmpty())
        // Builds a zip holding one entry with a single byte.
        fun zip(entry: String) = ByteArrayOutputStream().also { b ->
            ZipOutputStream(b).use { it.putNextEntry(ZipEntry(entry)); it.write(7) } }.toByteArray()
        val apks = zip("lib/a.apk")
        // id -> Content-Type, file name, body
        val answers = mapOf("empty" to Triple("application/zip", "", zip("readme.txt")),
            "apks" to Triple("application/octet-stream", "x.apks", apks),
            "apk" to Triple("application/octet-stream", "x.apk", apks))
        // Port 0 lets the system pick a free port, read back below for the base URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val (type, name, body) = answers.getValue(ex.requestURI.path.split("/")[3])
            ex.responseHeaders.add("Content-Type", type)
            // An empty file name sends no Content-Disposition, leaving only the zip content type.
            if (name != "") ex.responseHeaders.add("Content-Disposition", "attachment; filename=\"$name\"")
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        ApiService.baseUrl = "http://127.0.0.1:${server.address.port}"
        // A zip with only a text file holds no APKs, so the download fails with that message.
        assertEquals(DownloadState.Error("No APK files found in bundle"), download("empty").state.value)
        download("apks")
        // A .apks file name is unpacked as a bundle: its one entry "lib/a.apk" is written as
        // "a.apk" with its 1 byte.
        assertEquals(listOf("a.apk" to 1L), written)
        written.clear()
        download("apk")
        // The same bytes under an .apk file name are written whole as one file, "t.apk", at the
        // full zip length.
        assertEquals(listOf("t.apk" to apks.size.toLong()), written)
        server.stop(0)
    }
}

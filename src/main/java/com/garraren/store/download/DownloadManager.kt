/*
 * Downloads an app package over HTTP, tagging the request with the device's ABI, screen density,
 * SDK level and language, and installs it through Android's PackageInstaller session API.
 * downloadAndInstall streams the response into a .tmp file in the cache, then uses the response
 * headers to decide whether it is a single APK or a zip of split APKs. installViaSessions then
 * extracts the zip if needed, writes every APK into one session and commits it. Progress and
 * outcome go out through one StateFlow that moves from Idle through Downloading and Installing to
 * Installed or Error, with the final result set by the callback stored on InstallReceiver.
 */
package com.garraren.store.download

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import android.util.Log
import com.garraren.store.data.model.DownloadState
import com.garraren.store.data.remote.ApiService
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.HttpHeaders
import io.ktor.http.contentLength
import io.ktor.http.isSuccess
import io.ktor.utils.io.readAvailable
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

class DownloadManager(private val context: Context) {

    companion object {
        private const val TAG = "DownloadManager"
    }

    /**
     * Written from IO threads and from the install callback; callers only get the read-only state
     * view below.
     */
    private val _state = MutableStateFlow<DownloadState>(DownloadState.Idle)
    val state: StateFlow<DownloadState> = _state.asStateFlow()

    private val client = HttpClient(CIO) {
        engine {
            // Ktor takes this in milliseconds, so a whole request may run up to five minutes
            // before the engine aborts it.
            requestTimeout = 300_000
        }
    }

    /**
     * Recomputed on each access, so the folder is recreated if cleanup or the system removed it;
     * split bundles are extracted under the separate folder below.
     */
    private val apkDir: File
        get() {
            val dir = File(context.cacheDir, "apks")
            if (!dir.exists()) dir.mkdirs()
            return dir
        }

    private val splitApkDir: File
        get() {
            val dir = File(context.cacheDir, "split_apks")
            if (!dir.exists()) dir.mkdirs()
            return dir
        }

    /**
     * Only the first, most preferred supported ABI and the language part of the default locale are
     * sent, giving a query such as abi=arm64-v8a&density=440&sdk=34&locale=en.
     */
    private fun getDeviceSpec(): Map<String, String> {
        val displayMetrics = context.resources.displayMetrics
        return mapOf(
            "abi" to Build.SUPPORTED_ABIS[0],
            "density" to displayMetrics.densityDpi.toString(),
            "sdk" to Build.VERSION.SDK_INT.toString(),
            "locale" to Locale.getDefault().language
        )
    }

    suspend fun downloadAndInstall(appId: String, fileName: String) {
        // Set before any network work, so observers leave Idle at once and see zero progress.
        _state.value = DownloadState.Downloading(0f)

        try {
            val baseUrl = ApiService.downloadUrl(appId)
            val queryString = getDeviceSpec().entries.joinToString("&") { "${it.key}=${it.value}" }
            val url = "$baseUrl?$queryString"

            Log.d(TAG, "Downloading from: $url")

            val tempFile = File(apkDir, "$fileName.tmp")
            var contentType: String? = null
            var contentDisposition: String? = null

            withContext(Dispatchers.IO) {
                // With prepareGet and execute, the response stays open only inside this lambda, so
                // the whole body must be consumed here.
                client.prepareGet(url).execute { response ->
                    if (!response.status.isSuccess()) {
                        // A failed status is recorded as Error and the block returns early; the
                        // check after the block then skips the install step.
                        _state.value = DownloadState.Error("Download failed: ${response.status}")
                        return@execute
                    }

                    // Stored in outer vars because the install path is chosen from them after the
                    // response has been closed.
                    contentType = response.headers[HttpHeaders.ContentType]
                    contentDisposition = response.headers[HttpHeaders.ContentDisposition]

                    // Without a Content-Length header, -1 turns off progress updates, so the state
                    // stays at Downloading(0f) until the body ends.
                    val contentLength = response.contentLength() ?: -1L
                    val channel = response.bodyAsChannel()
                    val buffer = ByteArray(8192)
                    var totalRead = 0L

                    tempFile.outputStream().use { outputStream ->
                        while (!channel.isClosedForRead) {
                            val bytesRead = channel.readAvailable(buffer)
                            if (bytesRead <= 0) break
                            outputStream.write(buffer, 0, bytesRead)
                            totalRead += bytesRead
                            if (contentLength > 0) {
                                // For example, 4,096,000 of 8,192,000 bytes gives 0.5; coerceIn
                                // holds the value at 1 if more bytes arrive than were announced.
                                val progress = (totalRead.toFloat() / contentLength).coerceIn(0f, 1f)
                                _state.value = DownloadState.Downloading(progress)
                            }
                        }
                    }
                }
            }

            // Error here can only come from the status check; thrown exceptions go to the catch
            // instead.
            if (_state.value is DownloadState.Error) return

            _state.value = DownloadState.Installing

            // Set before any session is committed, so the callback is in place before the install
            // can report back; when called it empties both cache folders and sets the final state.
            InstallReceiver.onInstallResult = { success, message ->
                cleanupApkDir()
                if (success) {
                    _state.value = DownloadState.Installed
                } else {
                    _state.value = DownloadState.Error(message)
                }
            }

            val isSplitApks = isSplitApkResponse(contentType, contentDisposition)
            Log.d(TAG, "Content-Type: $contentType, isSplitApks: $isSplitApks")

            if (isSplitApks) {
                installViaSessions(null, tempFile)
            } else {
                // A single APK is renamed to its .apk name before install, while a bundle is
                // handed over as the .tmp file itself.
                val apkFile = File(apkDir, "$fileName.apk")
                tempFile.renameTo(apkFile)
                installViaSessions(apkFile, null)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure during download or session setup clears both cache folders and surfaces
            // the exception message as Error.
            cleanupApkDir()
            _state.value = DownloadState.Error(e.message ?: "Unknown download error")
        }
    }

    // A zip content type or an .apks/.zip file name means a bundle of split APKs
    private fun isSplitApkResponse(contentType: String?, contentDisposition: String?): Boolean {
        // Plain substring checks, so for example a Content-Disposition naming "app.apks" or a type
        // of "application/zip; charset=binary" both count as a bundle.
        if (contentType?.contains("application/zip") == true) return true
        if (contentDisposition?.contains(".apks") == true) return true
        if (contentDisposition?.contains(".zip") == true) return true
        return false
    }

    /**
     * One of the two files is expected; when both are given the zip wins and apkFile is ignored.
     */
    private suspend fun installViaSessions(apkFile: File?, zipFile: File?) {
        withContext(Dispatchers.IO) {
            var extractDir: File? = null
            try {
                val apksToInstall: List<File>
                if (zipFile != null) {
                    // The timestamp keeps each extraction in its own folder, and the finally block
                    // deletes it whether the install succeeds or throws.
                    extractDir = File(splitApkDir, "extract_${System.currentTimeMillis()}")
                    extractDir.mkdirs()
                    apksToInstall = extractApksFromZip(zipFile, extractDir)
                    // The zip is deleted as soon as its entries are extracted, before the empty
                    // check, so it is gone on that error path too.
                    zipFile.delete()
                    if (apksToInstall.isEmpty()) {
                        _state.value = DownloadState.Error("No APK files found in bundle")
                        return@withContext
                    }
                } else {
                    if (apkFile == null) {
                        _state.value = DownloadState.Error("No file to install")
                        return@withContext
                    }
                    apksToInstall = listOf(apkFile)
                }

                Log.d(TAG, "Installing ${apksToInstall.size} APK(s): ${apksToInstall.map { it.name }}")

                // The summed size of all APKs is declared to the session through setSize.
                val totalSize = apksToInstall.sumOf { it.length() }
                val packageInstaller = context.packageManager.packageInstaller

                val params = PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL
                )
                params.setSize(totalSize)

                val sessionId = packageInstaller.createSession(params)
                val session = packageInstaller.openSession(sessionId)

                try {
                    for (apk in apksToInstall) {
                        // Each APK becomes its own session entry named after its file; fsync
                        // pushes the bytes to storage before the stream is closed and the session
                        // committed.
                        val outputStream = session.openWrite(apk.name, 0, apk.length())
                        apk.inputStream().use { inputStream ->
                            copyStream(inputStream, outputStream)
                        }
                        session.fsync(outputStream)
                        outputStream.close()
                    }

                    val intent = Intent(context, InstallReceiver::class.java).apply {
                        action = "com.garraren.store.INSTALL_COMPLETE"
                    }
                    // Using sessionId as the request code gives each session its own
                    // PendingIntent, and FLAG_MUTABLE lets the installer add its result extras to
                    // the broadcast.
                    val pendingIntent = PendingIntent.getBroadcast(
                        context,
                        sessionId,
                        intent,
                        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )

                    session.commit(pendingIntent.intentSender)
                    // Committed, the session goes on in the installer; this handle is no longer needed.
                    session.close()
                    Log.d(TAG, "Install session committed (sessionId=$sessionId)")
                } catch (e: Exception) {
                    // Discards the partly written session, then rethrows so the catch in
                    // downloadAndInstall cleans up and reports the error.
                    session.abandon()
                    throw e
                }
            } finally {
                extractDir?.deleteRecursively()
            }
        }
    }

    /**
     * Walks entries in order and keeps only files ending in .apk, flattened to their last path
     * segment, so "splits/base.apk" is written as targetDir/base.apk.
     */
    private fun extractApksFromZip(zipFile: File, targetDir: File): List<File> {
        val apkFiles = mutableListOf<File>()
        ZipInputStream(zipFile.inputStream()).use { zis ->
            var entry = zis.nextEntry
            while (entry != null) {
                if (!entry.isDirectory && entry.name.endsWith(".apk")) {
                    val outFile = File(targetDir, entry.name.substringAfterLast("/"))
                    FileOutputStream(outFile).use { fos ->
                        copyStream(zis, fos)
                    }
                    apkFiles.add(outFile)
                }
                zis.closeEntry()
                entry = zis.nextEntry
            }
        }
        return apkFiles
    }

    /**
     * Copies until read returns -1; for a ZipInputStream that is the end of the current entry, so
     * one call copies exactly one entry.
     */
    private fun copyStream(input: InputStream, output: OutputStream) {
        val buffer = ByteArray(8192)
        var bytesRead: Int
        while (input.read(buffer).also { bytesRead = it } != -1) {
            output.write(buffer, 0, bytesRead)
        }
        output.flush()
    }

    private fun cleanupApkDir() {
        // A failure here is logged rather than thrown, so it does not replace the outcome already
        // reported by the caller.
        try {
            apkDir.listFiles()?.forEach { it.delete() }
            splitApkDir.listFiles()?.forEach {
                if (it.isDirectory) it.deleteRecursively() else it.delete()
            }
        } catch (e: Exception) {
            Log.w(TAG, "Cleanup failed: ${e.message}")
        }
    }

    /**
     * Only returns the flow to Idle; nothing here stops a download or install that is still
     * running.
     */
    fun resetState() {
        _state.value = DownloadState.Idle
    }
}

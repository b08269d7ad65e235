// Stand-in for the store's catalog server, for local runs and tests. It serves the endpoints the
// Android client calls (ApiService, AuthApi, DownloadManager) from stubs/data, keeping accounts,
// tokens, reviews and purchases in memory per server instance. Google and Discord sign-in are not
// rebuilt: they redirect straight back to the app as a fixed stand-in user of that provider.
package catalogstub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

/** One catalog entry: the AppInfo fields plus data-file-only fields ([INTERNAL_FIELDS]). */
private class App(
    val id: String = "", val name: String = "", val packageName: String = "", val versionCode: Int = 0,
    val versionName: String = "", val developer: String = "", val shortDescription: String = "",
    val description: String = "", val category: String = "", val sizeFormatted: String = "",
    val screenshotCount: Int = 0,
    val featured: Boolean = false, val bundle: Boolean = false, val color: String = "#607D8B",
)
private val INTERNAL_FIELDS = listOf("featured", "bundle", "color")

private class Category(val id: String = "", val name: String = "")
private class Catalog(val categories: List<Category> = emptyList(), val apps: List<App> = emptyList())

private class User(
    val id: String, val email: String, val username: String, val displayName: String,
    val salt: ByteArray?, val passwordHash: ByteArray?, // null for provider stand-in users
)
private class Review(
    val id: String, val app_id: String, val user_id: String, val username: String, val display_name: String,
    val rating: Int, val review_text: String, val created_at: String,
)
private class Purchase(val id: String, val app_package: String, val product_id: String, val purchased_at: String)

/** Thrown by handlers to answer `status` with `{"detail": detail}`. */
private class HttpError(val status: Int, val detail: String) : Exception(detail)

// ABI split names as bundletool writes them; each device ABI lists what it can run, best first.
private val ABI_FALLBACKS = mapOf(
    "arm64_v8a" to listOf("arm64_v8a", "armeabi_v7a", "armeabi"),
    "armeabi_v7a" to listOf("armeabi_v7a", "armeabi"),
    "armeabi" to listOf("armeabi"),
    "x86_64" to listOf("x86_64", "x86"),
    "x86" to listOf("x86"),
)
private val ABI_DEFAULT_ORDER = listOf("arm64_v8a", "armeabi_v7a", "x86_64", "x86", "armeabi")
private val DENSITY_BUCKETS = linkedMapOf(
    "ldpi" to 120, "mdpi" to 160, "tvdpi" to 213, "hdpi" to 240, "xhdpi" to 320, "xxhdpi" to 480, "xxxhdpi" to 640,
)
private val OAUTH_PROVIDERS = mapOf("google" to "Google", "discord" to "Discord")

class CatalogServer(private val dataDir: File = File("stubs/data"), private val port: Int = 0) {
    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    private val catalog: Catalog = gson.fromJson(File(dataDir, "catalog.json").readText(), Catalog::class.java)
    private val random = SecureRandom()

    // All mutable state below is guarded by `lock`.
    private val lock = Any()
    private val users = LinkedHashMap<String, User>()            // user id -> user
    private val tokens = HashMap<String, String>()               // token -> user id
    private val reviews = HashMap<String, MutableList<Review>>() // app id -> reviews, oldest first
    private val purchases = HashMap<String, MutableList<Purchase>>() // user id -> purchases
    private val images = ConcurrentHashMap<String, ByteArray>()  // generated PNG cache

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    val url: String
        get() = "http://127.0.0.1:${checkNotNull(server) { "CatalogServer not started" }.address.port}"

    fun start(): CatalogServer {
        check(server == null) { "CatalogServer already started" }
        val pool = Executors.newFixedThreadPool(16)
        server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0).apply {
            createContext("/") { handle(it) }
            this.executor = pool
            start()
        }
        executor = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    /** Test hook: records a purchase for the user owning [token]. */
    fun addPurchase(token: String, appPackage: String, productId: String) {
        synchronized(lock) {
            val userId = requireNotNull(tokens[token]) { "Unknown token" }
            purchases.getOrPut(userId) { mutableListOf() } +=
                Purchase(UUID.randomUUID().toString(), appPackage, productId, Instant.now().toString())
        }
    }

    // ─── Routing ───────────────────────────────────────────────

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath.split("/").filter { it.isNotEmpty() }.map { decode(it) }
            val query = parseQuery(ex.requestURI.rawQuery)
            if (path.firstOrNull() != "api") throw HttpError(404, "Not found")
            val p = path.drop(1)
            fun route(method: String, vararg pattern: String) = ex.requestMethod.equals(method, true) &&
                p.size == pattern.size && pattern.indices.all { pattern[it] == "*" || pattern[it] == p[it] }
            when {
                route("GET", "apps") -> {
                    val category = query["category"]
                    json(ex, 200, mapOf("apps" to catalog.apps.filter { category == null || it.category == category }.map(::appJson)))
                }
                route("GET", "apps", "*") -> json(ex, 200, appJson(app(p[1])))
                route("GET", "apps", "*", "download") -> download(ex, app(p[1]), query)
                route("GET", "apps", "*", "icon") -> png(ex, app(p[1]).let { a -> images.getOrPut("icon:${a.id}") { icon(a) } })
                route("GET", "apps", "*", "screenshots", "*") -> {
                    val a = app(p[1])
                    val index = p[3].toIntOrNull()?.takeIf { it in 0 until a.screenshotCount }
                        ?: throw HttpError(404, "Screenshot not found")
                    png(ex, images.getOrPut("shot:${a.id}:$index") { screenshot(a, index) })
                }
                route("GET", "apps", "*", "reviews") -> getReviews(ex, app(p[1]))
                route("POST", "apps", "*", "reviews") -> postReview(ex, app(p[1]))
                route("GET", "featured") -> json(ex, 200, mapOf("apps" to catalog.apps.filter { it.featured }.map(::appJson)))
                route("GET", "categories") -> json(ex, 200, mapOf("categories" to catalog.categories))
                route("GET", "updates") -> updates(ex, query)
                route("POST", "auth", "register") -> register(ex)
                route("POST", "auth", "login") -> login(ex)
                route("GET", "auth", "me") -> json(ex, 200, userJson(authUser(ex)))
                route("DELETE", "auth", "account") -> deleteAccount(ex)
                route("GET", "auth", "purchases") -> {
                    val user = authUser(ex)
                    json(ex, 200, synchronized(lock) { purchases[user.id].orEmpty().toList() })
                }
                route("GET", "auth", "*") && p[1] in OAUTH_PROVIDERS -> providerSignIn(ex, p[1], query)
                else -> throw HttpError(404, "Not found")
            }
        } catch (e: HttpError) {
            runCatching { json(ex, e.status, mapOf("detail" to e.detail)) }
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { json(ex, 500, mapOf("detail" to "Internal server error")) }
        } finally {
            ex.close()
        }
    }

    // ─── Catalog ───────────────────────────────────────────────

    private fun app(id: String) = catalog.apps.find { it.id == id } ?: throw HttpError(404, "App not found")

    private fun appJson(app: App): JsonObject =
        gson.toJsonTree(app).asJsonObject.apply { INTERNAL_FIELDS.forEach { remove(it) } }

    private fun updates(ex: HttpExchange, query: Map<String, String>) {
        val packages = query["packages"].orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }
        val versions = query["versions"].orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }
            .map { it.toIntOrNull() ?: throw HttpError(400, "versions must be integers") }
        if (packages.size != versions.size) throw HttpError(400, "packages and versions must have the same length")
        val result = packages.zip(versions).mapNotNull { (pkg, installed) ->
            catalog.apps.find { it.packageName == pkg }?.takeIf { it.versionCode > installed }?.let {
                mapOf("id" to it.id, "packageName" to it.packageName, "name" to it.name,
                    "installedVersionCode" to installed, "versionCode" to it.versionCode, "versionName" to it.versionName)
            }
        }
        json(ex, 200, mapOf("updates" to result))
    }

    private fun download(ex: HttpExchange, app: App, query: Map<String, String>) {
        if (!app.bundle) {
            val apk = File(dataDir, "apks/${app.id}.apk").takeIf { it.isFile } ?: throw HttpError(404, "APK not found")
            return send(ex, 200, "application/vnd.android.package-archive", apk.readBytes(),
                "Content-Disposition" to "attachment; filename=\"${app.packageName}.apk\"")
        }
        val dir = File(dataDir, "apks/${app.id}")
        val base = File(dir, "base.apk").takeIf { it.isFile } ?: throw HttpError(404, "APK not found")
        val splits = dir.listFiles().orEmpty().filter { it.name.startsWith("split_config.") && it.name.endsWith(".apk") }
            .associateBy { it.name.removePrefix("split_config.").removeSuffix(".apk") }
        val chosen = listOfNotNull(pickAbi(query["abi"], splits.keys), pickDensity(query["density"], splits.keys))
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            for (file in listOf(base) + chosen.map { splits.getValue(it) }) {
                zip.putNextEntry(ZipEntry(file.name))
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
        send(ex, 200, "application/zip", bytes.toByteArray(),
            "Content-Disposition" to "attachment; filename=\"${app.packageName}.apks\"")
    }

    /** The device's ABI if a split exists, else the closest compatible one, else the default order. */
    private fun pickAbi(requested: String?, available: Set<String>): String? {
        val abi = requested?.trim()?.lowercase()?.replace('-', '_')
        return (ABI_FALLBACKS[abi].orEmpty() + ABI_DEFAULT_ORDER).firstOrNull { it in available }
    }

    /** The smallest density bucket at or above the device dpi (or bucket name), else the largest; 160 dpi if unknown. */
    private fun pickDensity(requested: String?, available: Set<String>): String? {
        val dpi = requested?.trim()?.let { DENSITY_BUCKETS[it.lowercase()] ?: it.toIntOrNull() } ?: 160
        val buckets = DENSITY_BUCKETS.entries.filter { it.key in available }.sortedBy { it.value }
        return (buckets.firstOrNull { it.value >= dpi } ?: buckets.lastOrNull())?.key
    }

    // ─── Images (plain placeholders, generated once per app/index) ─────

    private fun icon(app: App) = render(96, 96) { g ->
        g.color = Color.decode(app.color)
        g.fillRoundRect(0, 0, 96, 96, 28, 28)
        g.color = Color.WHITE
        g.fillOval(28, 28, 40, 40)
    }

    private fun screenshot(app: App, index: Int) = render(180, 320) { g ->
        val accent = Color.decode(app.color)
        g.color = Color(255 - (255 - accent.red) / 6, 255 - (255 - accent.green) / 6, 255 - (255 - accent.blue) / 6)
        g.fillRect(0, 0, 180, 320)
        g.color = accent
        g.fillRect(0, 0, 180, 36)
        g.color = Color(0, 0, 0, 40)
        for (row in 0..index) g.fillRoundRect(12, 52 + row * 44, 156, 32, 10, 10) // one card per index
    }

    private fun render(width: Int, height: Int, draw: (Graphics2D) -> Unit): ByteArray {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        val g = image.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        draw(g)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    // ─── Reviews ───────────────────────────────────────────────

    private fun getReviews(ex: HttpExchange, app: App) {
        val list = synchronized(lock) { reviews[app.id].orEmpty().reversed() }
        json(ex, 200, mapOf("reviews" to list, "average_rating" to (list.map { it.rating }.average().takeIf { list.isNotEmpty() } ?: 0.0), "total" to list.size))
    }

    private fun postReview(ex: HttpExchange, app: App) {
        val user = authUser(ex)
        val body = readBody(ex)
        val ratingEl = body.get("rating")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }
        val rating = ratingEl?.asDouble?.takeIf { it % 1.0 == 0.0 && it in 1.0..5.0 }?.toInt()
            ?: throw HttpError(400, "rating must be an integer from 1 to 5")
        val text = body.get("review_text")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        val review = synchronized(lock) {
            Review(UUID.randomUUID().toString(), app.id, user.id, user.username, user.displayName, rating, text, Instant.now().toString())
                .also { reviews.getOrPut(app.id) { mutableListOf() } += it }
        }
        json(ex, 201, review)
    }

    // ─── Accounts ──────────────────────────────────────────────

    private fun register(ex: HttpExchange) {
        val body = readBody(ex)
        val email = body.field("email").trim().lowercase()
        val username = body.field("username").trim()
        val password = body.field("password")
        val displayName = body.field("display_name").trim()
        if ('@' !in email) throw HttpError(400, "Invalid email address")
        val user = synchronized(lock) {
            if (users.values.any { it.email == email }) throw HttpError(409, "Email already registered")
            if (users.values.any { it.username.equals(username, true) }) throw HttpError(409, "Username already taken")
            val salt = ByteArray(16).also(random::nextBytes)
            User(UUID.randomUUID().toString(), email, username, displayName, salt, hash(salt, password)).also { users[it.id] = it }
        }
        json(ex, 201, session(user))
    }

    private fun login(ex: HttpExchange) {
        val body = readBody(ex)
        val email = body.field("email").trim().lowercase()
        val password = body.field("password")
        val user = synchronized(lock) { users.values.find { it.email == email } }
        val ok = user?.salt != null && MessageDigest.isEqual(user.passwordHash, hash(user.salt, password))
        if (!ok) throw HttpError(401, "Invalid email or password")
        json(ex, 200, session(user!!))
    }

    private fun deleteAccount(ex: HttpExchange) {
        val user = authUser(ex)
        synchronized(lock) {
            users.remove(user.id)
            tokens.values.removeAll { it == user.id }
            purchases.remove(user.id)
            reviews.values.forEach { list -> list.removeAll { it.user_id == user.id } }
        }
        json(ex, 200, mapOf("detail" to "Account deleted"))
    }

    /**
     * Stand-in for the outside Google/Discord sign-in: one fixed user per provider, created on first use.
     * The app's state comes back unchanged in the return link.
     */
    private fun providerSignIn(ex: HttpExchange, provider: String, query: Map<String, String>) {
        val email = "$provider-user@example.com"
        val user = synchronized(lock) {
            users.values.find { it.email == email }
                ?: User(UUID.randomUUID().toString(), email, "${provider}_user", "${OAUTH_PROVIDERS.getValue(provider)} User", null, null)
                    .also { users[it.id] = it }
        }
        val params = listOf("token" to newToken(user), "id" to user.id, "email" to user.email,
            "username" to user.username, "display_name" to user.displayName) +
            listOfNotNull(query["state"]?.let { "state" to it })
        ex.responseHeaders.set("Location", "argstore://auth?" + params.joinToString("&") { (k, v) -> "$k=${encode(v)}" })
        ex.sendResponseHeaders(302, -1)
    }

    private fun authUser(ex: HttpExchange): User {
        val header = ex.requestHeaders.getFirst("Authorization") ?: throw HttpError(401, "Not authenticated")
        if (!header.startsWith("Bearer ", ignoreCase = true)) throw HttpError(401, "Not authenticated")
        val token = header.substring(7).trim()
        return synchronized(lock) { tokens[token]?.let { users[it] } } ?: throw HttpError(401, "Invalid or expired token")
    }

    private fun session(user: User) =
        mapOf("access_token" to newToken(user), "token_type" to "bearer", "user" to userJson(user))

    private fun newToken(user: User): String {
        val token = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(32).also(random::nextBytes))
        synchronized(lock) { tokens[token] = user.id }
        return token
    }

    private fun userJson(u: User) = mapOf("id" to u.id, "email" to u.email, "username" to u.username, "display_name" to u.displayName)

    private fun hash(salt: ByteArray, password: String): ByteArray =
        MessageDigest.getInstance("SHA-256").apply { update(salt) }.digest(password.toByteArray())

    // ─── HTTP helpers ──────────────────────────────────────────

    private fun readBody(ex: HttpExchange): JsonObject {
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        return runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()
            ?: throw HttpError(400, "Request body must be a JSON object")
    }

    private fun JsonObject.field(name: String): String =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }
            ?: throw HttpError(400, "$name is required")

    private fun json(ex: HttpExchange, status: Int, body: Any) =
        send(ex, status, "application/json", gson.toJson(body).toByteArray())

    private fun png(ex: HttpExchange, bytes: ByteArray) = send(ex, 200, "image/png", bytes)

    private fun send(ex: HttpExchange, status: Int, contentType: String, bytes: ByteArray, vararg headers: Pair<String, String>) {
        ex.responseHeaders.set("Content-Type", contentType)
        headers.forEach { (k, v) -> ex.responseHeaders.set(k, v) }
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split("=", limit = 2) + "").take(2)
            decode(k) to decode(v)
        }

    private fun decode(s: String) = URLDecoder.decode(s, Charsets.UTF_8)
    private fun encode(s: String) = URLEncoder.encode(s, Charsets.UTF_8).replace("+", "%20")
}

/** Runs the stand-in alone: port from args[0] or -Dcatalog.port (free port if neither), data from -Dcatalog.data. */
fun main(args: Array<String>) {
    val port = (args.firstOrNull() ?: System.getProperty("catalog.port"))?.toInt() ?: 0
    val server = CatalogServer(File(System.getProperty("catalog.data") ?: "stubs/data"), port).start()
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println(server.url)
    CountDownLatch(1).await()
}

/*
 * Wraps one Ktor CIO client and one Gson instance to call a catalog HTTP API under baseUrl. Each
 * read call sends a GET, gives back a fallback (an empty list, null or a default ReviewsResponse)
 * on a non-2xx status or any thrown exception, and otherwise parses the JSON into model types. The
 * write calls report only whether the status was 2xx. Calls that need a login send the caller's
 * token as a Bearer Authorization header. baseUrl is shared mutable state that is read on every
 * request and in every URL builder.
 */
package com.garraren.store.data.remote

import com.garraren.store.data.model.AppInfo
import com.garraren.store.data.model.AppUpdateInfo
import com.garraren.store.data.model.Category
import com.garraren.store.data.model.Purchase
import com.garraren.store.data.model.Review
import com.garraren.store.data.model.ReviewsResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

object ApiService {
    /**
     * Changing this takes effect on the next request or URL built, because every method reads it
     * at call time.
     */
    var baseUrl = "https://catalog.example"

    private val client = HttpClient(CIO) {
        // The limit is in milliseconds, so 30 seconds. When it expires an exception is thrown, and
        // each method's catch turns it into its fallback value.
        engine { requestTimeout = 30_000 }
    }

    private val gson = Gson()

    // ─── Public ────────────────────────────────────────────────

    suspend fun getApps(category: String? = null): List<AppInfo> {
        return try {
            val response = client.get("$baseUrl/api/apps") {
                // When category is null the query parameter is left out entirely, rather than sent
                // as an empty value.
                category?.let { parameter("category", it) }
            }
            // This return exits the whole function from inside the try, so a non-2xx status yields
            // an empty list without parsing the body.
            if (!response.status.isSuccess()) return emptyList()
            val body = response.bodyAsText()
            // The body must be a JSON object that holds the list under "apps". A bare top-level
            // array makes this parse throw, and the catch then returns an empty list.
            gson.fromJson(body, JsonObject::class.java).getAsJsonArray("apps")
                .let { gson.fromJson(it, object : TypeToken<List<AppInfo>>() {}.type) }
        } catch (e: Exception) { e.printStackTrace(); emptyList() }
    }

    suspend fun getAppDetail(id: String): AppInfo? {
        return try {
            val response = client.get("$baseUrl/api/apps/$id")
            if (!response.status.isSuccess()) return null
            gson.fromJson(response.bodyAsText(), AppInfo::class.java)
        } catch (e: Exception) { e.printStackTrace(); null }
    }

    suspend fun getFeaturedApps(): List<AppInfo> {
        return try {
            val response = client.get("$baseUrl/api/featured")
            if (!response.status.isSuccess()) return emptyList()
            val body = response.bodyAsText()
            gson.fromJson(body, JsonObject::class.java).getAsJsonArray("apps")
                .let { gson.fromJson(it, object : TypeToken<List<AppInfo>>() {}.type) }
        } catch (e: Exception) { e.printStackTrace(); emptyList() }
    }

    suspend fun getCategories(): List<Category> {
        return try {
            val response = client.get("$baseUrl/api/categories")
            if (!response.status.isSuccess()) return emptyList()
            val body = response.bodyAsText()
            gson.fromJson(body, JsonObject::class.java).getAsJsonArray("categories")
                .let { gson.fromJson(it, object : TypeToken<List<Category>>() {}.type) }
        } catch (e: Exception) { e.printStackTrace(); emptyList() }
    }

    suspend fun checkUpdates(packages: List<String>, versions: List<Int>): List<AppUpdateInfo> {
        return try {
            val response = client.get("$baseUrl/api/updates") {
                // packages and versions are matched by position, so callers must pass them in the
                // same order. For example, [a.b, c.d] with [3, 7] sends
                // packages=a.b,c.d&versions=3,7.
                parameter("packages", packages.joinToString(","))
                parameter("versions", versions.joinToString(","))
            }
            if (!response.status.isSuccess()) return emptyList()
            val body = response.bodyAsText()
            gson.fromJson(body, JsonObject::class.java).getAsJsonArray("updates")
                .let { gson.fromJson(it, object : TypeToken<List<AppUpdateInfo>>() {}.type) }
        } catch (e: Exception) { e.printStackTrace(); emptyList() }
    }

    // Direct download URL
    fun downloadUrl(appId: String) = "$baseUrl/api/apps/$appId/download"

    /**
     * Only builds a string and makes no request, so a missing app is not detected here.
     */
    fun iconUrl(appId: String) = "$baseUrl/api/apps/$appId/icon"

    fun screenshotUrl(appId: String, index: Int) = "$baseUrl/api/apps/$appId/screenshots/$index"

    suspend fun getReviews(appId: String): ReviewsResponse {
        return try {
            val response = client.get("$baseUrl/api/apps/$appId/reviews")
            if (!response.status.isSuccess()) return ReviewsResponse()
            val body = response.bodyAsText()
            val json = gson.fromJson(body, JsonObject::class.java)
            // The review list and the summary numbers come from the same top-level object.
            val reviews = json.getAsJsonArray("reviews")
                .let { gson.fromJson<List<Review>>(it, object : TypeToken<List<Review>>() {}.type) }
            ReviewsResponse(
                reviews = reviews,
                average_rating = json.get("average_rating")?.asDouble ?: 0.0,
                total = json.get("total")?.asInt ?: 0
            )
        } catch (e: Exception) { e.printStackTrace(); ReviewsResponse() }
    }

    suspend fun submitReview(appId: String, rating: Int, reviewText: String?, token: String): Boolean {
        return try {
            // Gson leaves out null map values by default, so rating 4 with a null text is sent as
            // {"rating":4} with no review_text key.
            val body = gson.toJson(mapOf("rating" to rating, "review_text" to reviewText))
            val response = client.post("$baseUrl/api/apps/$appId/reviews") {
                contentType(ContentType.Application.Json)
                header("Authorization", "Bearer $token")
                setBody(body)
            }
            response.status.isSuccess()
        } catch (e: Exception) { e.printStackTrace(); false }
    }

    suspend fun getPurchases(token: String): List<Purchase> {
        return try {
            val response = client.get("$baseUrl/api/auth/purchases") {
                header("Authorization", "Bearer $token")
            }
            if (!response.status.isSuccess()) return emptyList()
            // Unlike the other list calls, this expects a bare JSON array rather than a wrapping
            // object.
            gson.fromJson(response.bodyAsText(), object : TypeToken<List<Purchase>>() {}.type)
        } catch (e: Exception) { e.printStackTrace(); emptyList() }
    }

    suspend fun deleteAccount(token: String): Boolean {
        return try {
            val response = client.delete("$baseUrl/api/auth/account") {
                header("Authorization", "Bearer $token")
            }
            // Returns true only for a 2xx status. A network failure gives false, the same as a
            // refused request.
            response.status.isSuccess()
        } catch (e: Exception) { e.printStackTrace(); false }
    }
}

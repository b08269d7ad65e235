/*
 * Talks to the remote auth endpoints through one shared Ktor CIO client and one shared Gson
 * instance. Register and login post JSON credentials, then turn a success reply into an AuthResult
 * holding the access token and the nested user's fields. getProfile sends a stored token as a
 * bearer header and maps the reply body straight to UserInfo. Exceptions are caught, so failures
 * come back as a failed AuthResult or null.
 */
package com.garraren.store.data.remote

import com.garraren.store.data.local.UserInfo
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

object AuthApi {
    /**
     * Created once for the object's lifetime and reused by every call; it is never closed here.
     */
    private val client = HttpClient(CIO) {
        engine {
            requestTimeout = 30000 // 30 segundos
        }
    }
    private val gson = Gson()
    
    suspend fun register(email: String, username: String, password: String, displayName: String): AuthResult {
        return try {
            // The map is serialized to a JSON string and sent as the raw body, with the display
            // name under the key display_name.
            val requestBody = gson.toJson(mapOf(
                "email" to email,
                "username" to username,
                "password" to password,
                "display_name" to displayName
            ))

            val response = client.post("${ApiService.baseUrl}/api/auth/register") {
                contentType(ContentType.Application.Json)
                setBody(requestBody)
            }

            val responseText = response.bodyAsText()

            // Any 2xx status counts as success; the body was already read above, so both branches
            // can parse it.
            if (response.status.isSuccess()) {
                val jsonData = gson.fromJson(responseText, JsonObject::class.java)
                // A success reply without access_token still yields success = true with an empty
                // token, so success alone does not promise a usable token.
                val token = jsonData.get("access_token")?.asString ?: ""
                
                var userInfo: UserInfo? = null
                // The user object is optional: when it is absent the result carries a null user,
                // and each missing field inside it becomes an empty string.
                val userObj = jsonData.getAsJsonObject("user")
                if (userObj != null) {
                    userInfo = UserInfo(
                        id = userObj.get("id")?.asString ?: "",
                        email = userObj.get("email")?.asString ?: "",
                        username = userObj.get("username")?.asString ?: "",
                        displayName = userObj.get("display_name")?.asString ?: ""
                    )
                }
                
                return AuthResult(true, token, userInfo)
            } else {
                // The server's detail field becomes the error text, with a fixed fallback when it
                // is absent; a body that is not JSON throws and lands in the catch below.
                val errorMsg = gson.fromJson(responseText, JsonObject::class.java).get("detail")?.asString ?: "Registration failed"
                return AuthResult(false, error = errorMsg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Transport and parsing exceptions both become a failed result; a null message falls
            // back to Network error.
            return AuthResult(false, error = e.message ?: "Network error")
        }
    }
    
    /**
     * Same flow as register, with only email and password in the body and Login failed as the
     * fallback message.
     */
    suspend fun login(email: String, password: String): AuthResult {
        return try {
            val requestBody = gson.toJson(mapOf(
                "email" to email,
                "password" to password
            ))

            val response = client.post("${ApiService.baseUrl}/api/auth/login") {
                contentType(ContentType.Application.Json)
                setBody(requestBody)
            }

            val responseText = response.bodyAsText()

            if (response.status.isSuccess()) {
                val jsonData = gson.fromJson(responseText, JsonObject::class.java)
                val token = jsonData.get("access_token")?.asString ?: ""
                
                var userInfo: UserInfo? = null
                val userObj = jsonData.getAsJsonObject("user")
                if (userObj != null) {
                    userInfo = UserInfo(
                        id = userObj.get("id")?.asString ?: "",
                        email = userObj.get("email")?.asString ?: "",
                        username = userObj.get("username")?.asString ?: "",
                        displayName = userObj.get("display_name")?.asString ?: ""
                    )
                }
                
                return AuthResult(true, token, userInfo)
            } else {
                val errorMsg = gson.fromJson(responseText, JsonObject::class.java).get("detail")?.asString ?: "Login failed"
                return AuthResult(false, error = errorMsg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return AuthResult(false, error = e.message ?: "Network error")
        }
    }
    
    suspend fun getProfile(token: String): UserInfo? {
        return try {
            val response = client.get("${ApiService.baseUrl}/api/auth/me") {
                header("Authorization", "Bearer $token")
            }
            
            // Here the reply body itself is the user object, unlike the nested user field in
            // register and login.
            if (response.status.isSuccess()) {
                val responseText = response.bodyAsText()
                val userObj = gson.fromJson(responseText, JsonObject::class.java)
                UserInfo(
                    id = userObj.get("id")?.asString ?: "",
                    email = userObj.get("email")?.asString ?: "",
                    username = userObj.get("username")?.asString ?: "",
                    displayName = userObj.get("display_name")?.asString ?: ""
                )
            } else {
                // A non-2xx status and a thrown exception both give null, so callers cannot tell a
                // rejected token from a network failure.
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}

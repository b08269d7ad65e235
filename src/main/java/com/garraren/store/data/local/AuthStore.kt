/*
 * Persists sign-in state in a Preferences DataStore: the active account's token and profile as
 * separate keys, every saved account as one JSON list, a skip flag and a pending browser sign-in
 * state. saveAuth, switchAccount and removeAccount each rewrite the active keys inside a single
 * edit, so readers never see a half-switched account. The getters are Flows that emit again
 * whenever the stored preferences change. newOAuthState runs before a browser sign-in, and
 * takeOAuthState consumes that state when the return link arrives.
 */
package com.garraren.store.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.util.UUID

/**
 * This extension delegate gives one DataStore for the auth_prefs file per process, and every
 * AuthStore instance shares it.
 */
private val Context.authDataStore: DataStore<Preferences> by preferencesDataStore(name = "auth_prefs")

class AuthStore(private val context: Context) {

    private val gson = Gson()

    companion object {
        private val KEY_ACCESS_TOKEN = stringPreferencesKey("access_token")
        private val KEY_USER_ID = stringPreferencesKey("user_id")
        private val KEY_EMAIL = stringPreferencesKey("email")
        private val KEY_USERNAME = stringPreferencesKey("username")
        private val KEY_DISPLAY_NAME = stringPreferencesKey("display_name")
        private val KEY_AUTH_SKIPPED = booleanPreferencesKey("auth_skipped")
        // Holds the whole account list as Gson JSON of StoredAccount, tokens included.
        private val KEY_ACCOUNTS = stringPreferencesKey("accounts_json")
        private val KEY_ACTIVE_ACCOUNT_ID = stringPreferencesKey("active_account_id")
        private val KEY_OAUTH_STATE = stringPreferencesKey("oauth_state")
    }

    // Makes user the active account and upserts it into the list by id, so signing in again with
    // the same id replaces its stored token instead of adding a duplicate.
    suspend fun saveAuth(token: String, user: UserInfo) {
        context.authDataStore.edit { prefs ->
            prefs[KEY_ACCESS_TOKEN] = token
            prefs[KEY_USER_ID] = user.id
            prefs[KEY_EMAIL] = user.email
            prefs[KEY_USERNAME] = user.username
            prefs[KEY_DISPLAY_NAME] = user.displayName
            prefs[KEY_ACTIVE_ACCOUNT_ID] = user.id

            // Add/update in accounts list
            val accounts = parseAccounts(prefs[KEY_ACCOUNTS]).toMutableList()
            val existingIndex = accounts.indexOfFirst { it.id == user.id }
            val account = StoredAccount(user.id, user.email, user.username, user.displayName, token)
            if (existingIndex >= 0) {
                accounts[existingIndex] = account
            } else {
                accounts.add(account)
            }
            prefs[KEY_ACCOUNTS] = gson.toJson(accounts)
        }
    }

    // Signs out of the active account only: the account list and skip flag stay, so switchAccount
    // can still restore a saved account.
    suspend fun clearAuth() {
        context.authDataStore.edit { prefs ->
            prefs.remove(KEY_ACCESS_TOKEN)
            prefs.remove(KEY_USER_ID)
            prefs.remove(KEY_EMAIL)
            prefs.remove(KEY_USERNAME)
            prefs.remove(KEY_DISPLAY_NAME)
            prefs.remove(KEY_ACTIVE_ACCOUNT_ID)
        }
    }

    suspend fun removeAccount(accountId: String) {
        context.authDataStore.edit { prefs ->
            val accounts = parseAccounts(prefs[KEY_ACCOUNTS]).toMutableList()
            accounts.removeAll { it.id == accountId }
            prefs[KEY_ACCOUNTS] = gson.toJson(accounts)

            // If removing active account, switch to first remaining or clear
            if (prefs[KEY_ACTIVE_ACCOUNT_ID] == accountId) {
                if (accounts.isNotEmpty()) {
                    val next = accounts.first()
                    prefs[KEY_ACCESS_TOKEN] = next.token
                    prefs[KEY_USER_ID] = next.id
                    prefs[KEY_EMAIL] = next.email
                    prefs[KEY_USERNAME] = next.username
                    prefs[KEY_DISPLAY_NAME] = next.displayName
                    prefs[KEY_ACTIVE_ACCOUNT_ID] = next.id
                } else {
                    prefs.remove(KEY_ACCESS_TOKEN)
                    prefs.remove(KEY_USER_ID)
                    prefs.remove(KEY_EMAIL)
                    prefs.remove(KEY_USERNAME)
                    prefs.remove(KEY_DISPLAY_NAME)
                    prefs.remove(KEY_ACTIVE_ACCOUNT_ID)
                }
            }
        }
    }

    // An unknown id leaves everything unchanged, because return@edit ends the transform before
    // anything is written.
    suspend fun switchAccount(accountId: String) {
        context.authDataStore.edit { prefs ->
            val accounts = parseAccounts(prefs[KEY_ACCOUNTS])
            val account = accounts.find { it.id == accountId } ?: return@edit
            prefs[KEY_ACCESS_TOKEN] = account.token
            prefs[KEY_USER_ID] = account.id
            prefs[KEY_EMAIL] = account.email
            prefs[KEY_USERNAME] = account.username
            prefs[KEY_DISPLAY_NAME] = account.displayName
            prefs[KEY_ACTIVE_ACCOUNT_ID] = account.id
        }
    }

    suspend fun setAuthSkipped(skipped: Boolean) {
        context.authDataStore.edit { prefs ->
            prefs[KEY_AUTH_SKIPPED] = skipped
        }
    }

    /** A new random state for a browser sign-in; its return link must bring it back. */
    suspend fun newOAuthState(): String {
        val state = UUID.randomUUID().toString()
        context.authDataStore.edit { it[KEY_OAUTH_STATE] = state }
        return state
    }

    /** True when [state] is the one of the browser sign-in under way, which it then ends. */
    suspend fun takeOAuthState(state: String?): Boolean {
        // Set inside the edit transform; a null state never matches, and a match removes the
        // stored state so the same link cannot pass twice.
        var matches = false
        context.authDataStore.edit { prefs ->
            matches = state != null && prefs[KEY_OAUTH_STATE] == state
            if (matches) prefs.remove(KEY_OAUTH_STATE)
        }
        return matches
    }

    fun getToken(): Flow<String?> {
        return context.authDataStore.data.map { prefs ->
            prefs[KEY_ACCESS_TOKEN]
        }
    }

    fun getUser(): Flow<UserInfo?> {
        return context.authDataStore.data.map { prefs ->
            val id = prefs[KEY_USER_ID]
            val email = prefs[KEY_EMAIL]
            val username = prefs[KEY_USERNAME]
            val displayName = prefs[KEY_DISPLAY_NAME]
            // All four profile keys must be present; any missing one yields null rather than a
            // partial user.
            if (id != null && email != null && username != null && displayName != null) {
                UserInfo(id, email, username, displayName)
            } else {
                null
            }
        }
    }

    // Each emission parses the list again, so it carries the tokens of inactive accounts too.
    fun getAccounts(): Flow<List<StoredAccount>> {
        return context.authDataStore.data.map { prefs ->
            parseAccounts(prefs[KEY_ACCOUNTS])
        }
    }

    fun getActiveAccountId(): Flow<String?> {
        return context.authDataStore.data.map { prefs ->
            prefs[KEY_ACTIVE_ACCOUNT_ID]
        }
    }

    fun isLoggedIn(): Flow<Boolean> {
        return context.authDataStore.data.map { prefs ->
            prefs[KEY_ACCESS_TOKEN] != null
        }
    }

    fun isAuthSkipped(): Flow<Boolean> {
        return context.authDataStore.data.map { prefs ->
            prefs[KEY_AUTH_SKIPPED] == true
        }
    }

    private fun parseAccounts(json: String?): List<StoredAccount> {
        // Missing, blank or unparsable JSON, and a JSON null, all read as an empty list instead of
        // failing.
        if (json.isNullOrBlank()) return emptyList()
        return try {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // StoredAccount objects rather than maps.
            val type = object : TypeToken<List<StoredAccount>>() {}.type
            gson.fromJson<List<StoredAccount>>(json, type) ?: emptyList()
        } catch (_: Exception) {
            emptyList()
        }
    }
}

/*
 * Keeps the app's sign-in state for the UI as read-only StateFlows, backed by AuthStore for
 * persisted tokens, accounts and the skip flag, and by AuthApi and ApiService for network calls.
 * Each action runs in viewModelScope, writes to the store first, then reads the store back into
 * the flows so they follow what was persisted. The init block restores state when the model is
 * created and sets isInitialized last, so screens can wait on it before deciding where to route.
 * Login, register and the OAuth deep link share one success path: save auth, set the user, mark
 * logged in, set the active id and reload accounts.
 */
package com.garraren.store.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.garraren.store.data.local.AuthStore
import com.garraren.store.data.local.StoredAccount
import com.garraren.store.data.local.UserInfo
import com.garraren.store.data.remote.ApiService
import com.garraren.store.data.remote.AuthApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class AuthViewModel(application: Application) : AndroidViewModel(application) {

    private val authStore = AuthStore(application)

    private val _isLoggedIn = MutableStateFlow(false)
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()

    private val _currentUser = MutableStateFlow<UserInfo?>(null)
    val currentUser: StateFlow<UserInfo?> = _currentUser.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _isAuthSkipped = MutableStateFlow(false)
    val isAuthSkipped: StateFlow<Boolean> = _isAuthSkipped.asStateFlow()

    private val _isInitialized = MutableStateFlow(false)
    val isInitialized: StateFlow<Boolean> = _isInitialized.asStateFlow()

    private val _accounts = MutableStateFlow<List<StoredAccount>>(emptyList())
    val accounts: StateFlow<List<StoredAccount>> = _accounts.asStateFlow()

    private val _activeAccountId = MutableStateFlow<String?>(null)
    val activeAccountId: StateFlow<String?> = _activeAccountId.asStateFlow()

    /**
     * Steps run in order inside one coroutine. A stored token is checked by fetching the profile,
     * and a null profile clears the stored auth. With no token, isLoggedIn keeps its initial
     * false.
     */
    init {
        viewModelScope.launch {
            _isAuthSkipped.value = authStore.isAuthSkipped().first()

            _accounts.value = authStore.getAccounts().first()
            _activeAccountId.value = authStore.getActiveAccountId().first()

            val token = authStore.getToken().first()
            if (token != null) {
                val profile = AuthApi.getProfile(token)
                if (profile != null) {
                    _currentUser.value = profile
                    _isLoggedIn.value = true
                    // Saves the freshly fetched profile over the stored copy under the same token.
                    authStore.saveAuth(token, profile)
                } else {
                    authStore.clearAuth()
                    _isLoggedIn.value = false
                }
            }

            // Accounts are read a second time because saveAuth or clearAuth above may have changed
            // the stored list since the first read.
            _accounts.value = authStore.getAccounts().first()
            _isInitialized.value = true
        }
    }

    /**
     * The error is cleared before the call so an old message is not shown during a new attempt. On
     * failure only error changes, and the current user and login flags keep their values.
     */
    fun login(email: String, password: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null

            val result = AuthApi.login(email, password)

            // Both checks must pass. A result with success true but no user takes the else branch
            // and copies result.error, which may be null.
            if (result.success && result.user != null) {
                authStore.saveAuth(result.token, result.user)
                _currentUser.value = result.user
                _isLoggedIn.value = true
                _activeAccountId.value = result.user.id
                _accounts.value = authStore.getAccounts().first()
            } else {
                _error.value = result.error
            }

            _isLoading.value = false
        }
    }

    /**
     * Follows the same loading, error and success path as login, with the register endpoint.
     */
    fun register(email: String, username: String, password: String, displayName: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null

            val result = AuthApi.register(email, username, password, displayName)

            if (result.success && result.user != null) {
                authStore.saveAuth(result.token, result.user)
                _currentUser.value = result.user
                _isLoggedIn.value = true
                _activeAccountId.value = result.user.id
                _accounts.value = authStore.getAccounts().first()
            } else {
                _error.value = result.error
            }

            _isLoading.value = false
        }
    }

    /**
     * Only the active account is removed. The flows are then rebuilt from the store, so if it
     * still yields a token for another account, the user stays logged in as that stored user.
     */
    fun logout() {
        viewModelScope.launch {
            val currentId = _activeAccountId.value
            if (currentId != null) {
                authStore.removeAccount(currentId)
            } else {
                authStore.clearAuth()
            }

            _accounts.value = authStore.getAccounts().first()
            _activeAccountId.value = authStore.getActiveAccountId().first()

            val newToken = authStore.getToken().first()
            if (newToken != null) {
                // Uses the cached user without a network check, unlike init and switchAccount.
                _currentUser.value = authStore.getUser().first()
                _isLoggedIn.value = true
            } else {
                _currentUser.value = null
                _isLoggedIn.value = false
            }
        }
    }

    /**
     * The active id is set before the token is read, so the read returns the switched-to account's
     * token. If the profile fetch fails, the cached user is shown and isLoggedIn is left as it
     * was. With no token, currentUser is not changed.
     */
    fun switchAccount(accountId: String) {
        viewModelScope.launch {
            authStore.switchAccount(accountId)
            _activeAccountId.value = accountId

            val token = authStore.getToken().first()
            if (token != null) {
                val profile = AuthApi.getProfile(token)
                if (profile != null) {
                    _currentUser.value = profile
                    _isLoggedIn.value = true
                    authStore.saveAuth(token, profile)
                } else {
                    _currentUser.value = authStore.getUser().first()
                }
            }
        }
    }

    /**
     * onResult gets false when there is no token or the server call fails, and in those cases no
     * state changes. It gets true only after the stored auth and every flow are reset.
     */
    fun deleteAccount(onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            val token = authStore.getToken().first()
            if (token == null) {
                onResult(false)
                return@launch
            }
            
            val success = ApiService.deleteAccount(token)
            if (success) {
                // The deleted account's entry (with its now-dead token) must leave the stored list too.
                authStore.getActiveAccountId().first()?.let { authStore.removeAccount(it) }
                authStore.clearAuth()
                _accounts.value = emptyList()
                _activeAccountId.value = null
                _currentUser.value = null
                _isLoggedIn.value = false
                onResult(true)
            } else {
                onResult(false)
            }
        }
    }

    /**
     * The flag is persisted before the flow changes, so the next init reads it back as true.
     */
    fun skipAuth() {
        viewModelScope.launch {
            authStore.setAuthSkipped(true)
            _isAuthSkipped.value = true
        }
    }

    fun clearError() {
        _error.value = null
    }

    /**
     * Reads the current stored token once, without observing later changes.
     */
    suspend fun getToken(): String? {
        return authStore.getToken().first()
    }

    /**
     * The link is ignored if token or id is missing, and none of the failure exits below set an
     * error.
     */
    fun handleOAuthDeepLink(uri: Uri) {
        val token = uri.getQueryParameter("token") ?: return
        val id = uri.getQueryParameter("id") ?: return

        viewModelScope.launch {
            // Only the return of a sign-in that this app started is taken.
            if (!authStore.takeOAuthState(uri.getQueryParameter("state"))) return@launch
            val user = AuthApi.getProfile(token) ?: return@launch
            // Rejects a token whose profile belongs to a user other than the one the link names.
            if (user.id != id) return@launch

            authStore.saveAuth(token, user)
            _currentUser.value = user
            _isLoggedIn.value = true
            _activeAccountId.value = user.id
            _accounts.value = authStore.getAccounts().first()
        }
    }
}

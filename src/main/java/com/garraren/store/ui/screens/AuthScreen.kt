/*
 * Renders the sign-in and register forms, the Google and Discord browser sign-in buttons, and the
 * error and loading display, all driven by an AuthViewModel. Field text lives in remembered state
 * holders created once per screen, and the tab index picks which set of fields is shown. Submit
 * and keyboard actions are separate callable objects that receive those holders. The view model's
 * error, loading flag and current user are collected as state, and the screen calls onBackClick
 * once a different user becomes current. A local error slot sits beside the view model's error and
 * wins when both are set.
 */
package com.garraren.store.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garraren.store.data.local.AuthStore
import com.garraren.store.data.remote.ApiService
import com.garraren.store.ui.components.GradientButton
import com.garraren.store.ui.components.glassMosaic
import com.garraren.store.ui.theme.cyberTeal
import com.garraren.store.ui.theme.textMuted
import com.garraren.store.ui.theme.textPrimary
import com.garraren.store.viewmodel.AuthViewModel
import kotlinx.coroutines.launch

// Field accessors used by the login/register action classes.
internal fun readLoginEmail(state: MutableState<String>): String = state.value
/**
 * Each reader returns, and each writer replaces, only the value of the state it is handed; the
 * field named in the function name is not checked, so passing another holder reads or writes that
 * holder instead.
 */
internal fun writeLoginEmail(state: MutableState<String>, value: String) { state.value = value }
internal fun readLoginPassword(state: MutableState<String>): String = state.value
internal fun writeLoginPassword(state: MutableState<String>, value: String) { state.value = value }
internal fun readRegEmail(state: MutableState<String>): String = state.value
internal fun writeRegEmail(state: MutableState<String>, value: String) { state.value = value }
internal fun readRegUsername(state: MutableState<String>): String = state.value
internal fun writeRegUsername(state: MutableState<String>, value: String) { state.value = value }
internal fun readRegDisplayName(state: MutableState<String>): String = state.value
internal fun writeRegDisplayName(state: MutableState<String>, value: String) { state.value = value }
internal fun readRegPassword(state: MutableState<String>): String = state.value
internal fun readRegConfirmPassword(state: MutableState<String>): String = state.value
/**
 * Writing null clears the local message, which lets the view model's error show again through the
 * fallback in the error text below.
 */
internal fun writeLocalError(state: MutableState<String?>, value: String?) { state.value = value }

@Composable
fun AuthScreen(
    viewModel: AuthViewModel,
    onBackClick: () -> Unit,
    onSkip: () -> Unit,
    isAddingAccount: Boolean
) {
    val focusManager = LocalFocusManager.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These three flows drive recomposition: error feeds the message line, isLoading disables both
    // submit buttons and shows the spinner, and currentUser is watched by the effect below.
    val error by viewModel.error.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val currentUser by viewModel.currentUser.collectAsState()

    // Each holder is remembered at screen level, so typed text survives recomposition and tab
    // switches, and going back to a tab shows what was typed there before.
    val loginEmail = remember { AuthScreenLoginEmailState() }
    val loginPassword = remember { AuthScreenLoginPasswordState() }
    val regEmail = remember { AuthScreenRegEmailState() }
    val regUsername = remember { AuthScreenRegUsernameState() }
    val regDisplayName = remember { AuthScreenRegDisplayNameState() }
    val regPassword = remember { AuthScreenRegPasswordState() }
    val regConfirmPassword = remember { AuthScreenRegConfirmPasswordState() }
    val selectedTab = remember { AuthScreenSelectedTabState() }
    // Holds messages produced on this screen, kept apart from viewModel.error so each can be
    // cleared on its own; it is passed to the submit actions.
    val localError = remember { mutableStateOf<String?>(null) }

    // Leave only for a user that signed in here, so adding a second account while signed in works.
    val initialUser = remember { viewModel.currentUser.value }
    // The effect restarts whenever currentUser changes. Example: opened while user A is signed in,
    // initialUser is A; signing in as B makes currentUser B, which differs, so onBackClick runs
    // once. If the screen opened with nobody signed in, initialUser is null and any signed-in user
    // triggers it.
    LaunchedEffect(currentUser) {
        if (currentUser != null && currentUser != initialUser) onBackClick()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The back button appears only while adding an account; the first-run screen offers Skip
        // at the bottom instead.
        if (isAddingAccount) {
            TextButton(onClick = onBackClick, modifier = Modifier.align(Alignment.Start)) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                Text("Back")
            }
        }
        Text(
            if (isAddingAccount) "Add account" else "ARG Store",
            color = textPrimary,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(24.dp))

        Column(modifier = Modifier.fillMaxWidth().glassMosaic().padding(16.dp)) {
            TabRow(
                selectedTabIndex = selectedTab.intValue,
                containerColor = Color.Transparent,
                contentColor = cyberTeal
            ) {
                // The list position is the tab index: 0 is Sign In and 1 is Register, matching the
                // tab == 0 check below. Clicking a tab also clears the local and view model
                // errors, so a message from one form is not left under the other.
                listOf("Sign In", "Register").forEachIndexed { index, title ->
                    Tab(
                        selected = selectedTab.intValue == index,
                        onClick = {
                            selectedTab.intValue = index
                            writeLocalError(localError, null)
                            viewModel.clearError()
                        },
                        text = { Text(title) }
                    )
                }
            }
            Spacer(Modifier.height(16.dp))

            // Keyed on the tab index, so the transition runs only when the index changes; the
            // lambda's tab is the index being drawn, which during the animation can be the
            // outgoing one.
            AnimatedContent(
                targetState = selectedTab.intValue,
                transitionSpec = { FadeSlideTransition(this) },
                label = "authTab"
            ) { tab ->
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (tab == 0) {
                        AuthTextField("Email", loginEmail.value, LoginEmailUpdater(loginEmail),
                            onImeAction = LoginEmailNextAction(focusManager))
                        // The password field finishes with Done and hands that key to a different
                        // action object from the button's; both actions get the view model, the
                        // error slot and both login fields.
                        AuthTextField("Password", loginPassword.value, LoginPasswordUpdater(loginPassword),
                            isPassword = true, imeAction = ImeAction.Done,
                            onImeAction = LoginWithFocusClearAction(focusManager, viewModel, loginEmail, loginPassword, localError))
                        // Disabled while the view model reports loading, so a second tap does
                        // nothing until the first request finishes.
                        GradientButton(
                            text = "Sign In",
                            onClick = LoginValidatedAction(viewModel, localError, loginEmail, loginPassword),
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !isLoading
                        )
                    } else {
                        AuthTextField("Email", regEmail.value, RegEmailUpdater(regEmail),
                            onImeAction = RegEmailNextAction(focusManager))
                        AuthTextField("Username", regUsername.value, RegUsernameUpdater(regUsername),
                            onImeAction = RegUsernameNextAction(focusManager))
                        // Next on the display name and password fields moves focus down one field,
                        // display name to password and password to confirm, through
                        // FocusManager.moveFocus.
                        AuthTextField("Display name", regDisplayName.value, RegDisplayNameUpdater(regDisplayName),
                            onImeAction = RegDisplayNameNextAction(focusManager))
                        AuthTextField("Password", regPassword.value, AuthScreenRegPasswordSetter(regPassword),
                            isPassword = true, onImeAction = RegPasswordNextAction(focusManager))
                        // Confirm is the last field, so it uses Done rather than Next.
                        AuthTextField("Confirm password", regConfirmPassword.value,
                            AuthScreenRegConfirmPasswordSetter(regConfirmPassword),
                            isPassword = true, imeAction = ImeAction.Done,
                            onImeAction = RegClearFocusAction(focusManager))
                        // The submit action is handed all five register holders and the local
                        // error slot, and is likewise disabled while loading.
                        GradientButton(
                            text = "Create Account",
                            onClick = RegisterSubmitAction(viewModel, localError, regEmail, regUsername,
                                regDisplayName, regPassword, regConfirmPassword),
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !isLoading
                        )
                    }
                }
            }
        }

        // The local message takes precedence: with localError "a" and error "b" the text shows
        // "a"; only when localError is null does the view model's error appear, and with both null
        // nothing is shown.
        val shownError = localError.value ?: error
        if (shownError != null) {
            Spacer(Modifier.height(12.dp))
            Text(shownError, color = MaterialTheme.colorScheme.error, fontSize = 14.sp)
        }
        if (isLoading) {
            Spacer(Modifier.height(12.dp))
            CircularProgressIndicator(color = cyberTeal)
        }
        Spacer(Modifier.height(16.dp))

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each pair is the button label and the provider segment of the sign-in path; the two
            // buttons share the row equally through weight(1f).
            for ((label, provider) in listOf("Google" to "google", "Discord" to "discord")) {
                OutlinedButton(
                    onClick = {
                        scope.launch {
                            // A new state value is made on every click and sent as the state query
                            // parameter, so the Discord button opens
                            // baseUrl/api/auth/discord?state=<value>; the browser is reached
                            // through a plain ACTION_VIEW intent.
                            val state = AuthStore(context).newOAuthState()
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("${ApiService.baseUrl}/api/auth/$provider?state=$state")))
                        }
                    },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(10.dp)
                ) { Text(label) }
            }
        }

        // Skip is shown only on the first-run screen, never while adding an account.
        if (!isAddingAccount) {
            Spacer(Modifier.height(8.dp))
            TextButton(onClick = onSkip) { Text("Skip", color = textMuted) }
        }
    }
}

/** Single-line field shared by both tabs; [onImeAction] runs for whichever [imeAction] is set. */
@Composable
internal fun AuthTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    isPassword: Boolean = false,
    imeAction: ImeAction = ImeAction.Next,
    onImeAction: () -> Unit = AuthTextFieldEmptyAction
) {
    // onAny runs onImeAction for whatever IME action the key reports, so the callback fires for
    // Next, Done or any other action; isPassword switches both the masking and the keyboard type.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(
            keyboardType = if (isPassword) KeyboardType.Password else KeyboardType.Text,
            imeAction = imeAction
        ),
        keyboardActions = KeyboardActions(onAny = { onImeAction() }),
        modifier = Modifier.fillMaxWidth()
    )
}

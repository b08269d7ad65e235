/*
 * Shows one catalog app with its install controls and reviews, with all state read from
 * AppDetailViewModel's flows. Each new appId starts one app load and one review load, and a
 * lifecycle observer re-checks install status on every resume. The action row is chosen from
 * downloadState first, then installStatus: progress, an error with Dismiss, or the Open,
 * Uninstall, Update and Install buttons. Writing a review goes through WriteReviewDialog. Its
 * submit hands the rating and text to the view model, and an effect waits for the submission flag
 * to drop before closing the dialog on success. ReviewCard draws each review as stars and text.
 */
package com.garraren.store.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.garraren.store.data.model.DownloadState
import com.garraren.store.data.model.InstallStatus
import com.garraren.store.data.model.Review
import com.garraren.store.ui.components.GradientButton
import com.garraren.store.ui.components.glassMosaic
import com.garraren.store.ui.theme.cyberTeal
import com.garraren.store.ui.theme.textMuted
import com.garraren.store.ui.theme.textPrimary
import com.garraren.store.ui.theme.textSecondary
import com.garraren.store.viewmodel.AppDetailViewModel
import java.util.Locale
import kotlinx.coroutines.flow.first

/**
 * The default viewModel() is scoped to the current ViewModelStoreOwner, which inside a NavHost
 * destination is its back-stack entry, so each visit to the detail route has its own view model.
 */
@Composable
fun AppDetailScreen(
    appId: String,
    onBack: () -> Unit,
    viewModel: AppDetailViewModel = viewModel()
) {
    // The activity context is passed to the launch, uninstall and install calls and to the resume
    // check.
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Every flow is collected here, so any change in the view model recomposes the screen.
    val app by viewModel.appDetail.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val downloadState by viewModel.downloadState.collectAsState()
    val installStatus by viewModel.installStatus.collectAsState()
    val reviews by viewModel.reviews.collectAsState()
    val averageRating by viewModel.averageRating.collectAsState()
    val totalReviews by viewModel.totalReviews.collectAsState()
    val isSubmittingReview by viewModel.isSubmittingReview.collectAsState()
    val reviewSubmitError by viewModel.reviewSubmitError.collectAsState()
    // Until the first load has been started, a missing app means "not loaded yet", not "not found".
    var loadRequested by remember { mutableStateOf(false) }
    var showReviewDialog by remember { mutableStateOf(false) }
    // This flag is true from a Submit tap until that submission's outcome has been handled. It
    // keys the effect that closes the dialog.
    var awaitingSubmit by remember { mutableStateOf(false) }

    // The effect is keyed on appId: a new id reloads, while recomposing with the same id does not.
    // loadRequested flips only after both calls have returned.
    LaunchedEffect(appId) {
        viewModel.loadApp(appId)
        viewModel.loadReviews(appId)
        loadRequested = true
    }

    // Re-check install status when returning from the installer, uninstaller or the opened app.
    DisposableEffect(lifecycleOwner) {
        // A newly added observer receives catch-up events up to the lifecycle's current state, so
        // an already-resumed screen also checks install status once when it first appears.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.checkInstallStatus(context)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // This object is what DisposableEffect runs on dispose, when lifecycleOwner changes or the
        // screen leaves composition; it receives the owner and the observer.
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // submitReview marks itself running before onSubmit returns, so this waits for that submission
    // to end, however fast it was; the dialog then closes unless it failed.
    LaunchedEffect(awaitingSubmit) {
        // The effect also runs whenever the key is false, on first composition and after each
        // reset, and then returns at once.
        if (!awaitingSubmit) return@LaunchedEffect
        // Collecting a StateFlow yields its current value first, so if the submission has already
        // ended this returns immediately.
        viewModel.isSubmittingReview.first { !it }
        // The error is read only after the flag clears, so a failed submission keeps the dialog
        // open and shows reviewSubmitError.
        if (viewModel.reviewSubmitError.value == null) showReviewDialog = false
        // Resetting the key lets the next Submit tap restart this effect. Closing the dialog also
        // resets it, which cancels a wait that is still pending.
        awaitingSubmit = false
    }

    // The app is copied into a plain val so that each branch below can smart-cast it.
    val current = app
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 100.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = textPrimary)
            }
        }

        // A null app covers both "still loading" and "not found". For example, on the first frame
        // loadRequested is false, which shows the spinner; once loading ends with no app and
        // isLoading is false, "App not found" appears.
        if (current == null) {
            item {
                Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                    if (isLoading || !loadRequested) {
                        CircularProgressIndicator(color = cyberTeal)
                    } else {
                        Text("App not found", color = textSecondary)
                    }
                }
            }
        } else {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The icon URL is built from the id by the view model rather than stored in
                    // AppInfo.
                    AsyncImage(
                        model = viewModel.iconUrl(current.id),
                        contentDescription = null,
                        modifier = Modifier.size(72.dp).clip(RoundedCornerShape(16.dp))
                    )
                    Spacer(Modifier.width(16.dp))
                    Column {
                        Text(
                            current.name,
                            color = textPrimary,
                            style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.Bold
                        )
                        Text(current.developer, color = cyberTeal)
                        Text(
                            "v${current.versionName} · ${current.sizeFormatted}",
                            color = textMuted,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }

            item {
                // Binding the state to a local val lets each branch smart-cast it and read that
                // subtype's fields.
                when (val state = downloadState) {
                    is DownloadState.Downloading -> Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        LinearProgressIndicator(
                            progress = { state.progress },
                            modifier = Modifier.fillMaxWidth(),
                            color = cyberTeal
                        )
                        // progress is a fraction, shown multiplied by 100 and truncated: 0.456
                        // displays as 45%.
                        Text("Downloading ${(state.progress * 100).toInt()}%", color = textSecondary)
                    }
                    is DownloadState.Installing -> Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // With no progress argument, the indicator is indeterminate while
                        // installing.
                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = cyberTeal)
                        Text("Installing…", color = textSecondary)
                    }
                    is DownloadState.Error -> Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(state.message, color = MaterialTheme.colorScheme.error, modifier = Modifier.weight(1f))
                        // Dismiss calls resetDownloadState. Any state other than Downloading,
                        // Installing or Error falls to the else branch and shows the buttons.
                        TextButton(onClick = { viewModel.resetDownloadState() }) { Text("Dismiss") }
                    }
                    else -> Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // When installed, Open is the primary action and Uninstall the secondary
                        // one.
                        if (installStatus is InstallStatus.Installed) {
                            GradientButton(text = "Open", onClick = { viewModel.launchApp(context) }, modifier = Modifier.weight(1f))
                            OutlinedButton(onClick = { viewModel.uninstallApp(context) }, modifier = Modifier.weight(1f)) {
                                Text("Uninstall")
                            }
                        } else if (installStatus is InstallStatus.UpdateAvailable) {
                            // An update reuses downloadAndInstall, the same call as a fresh
                            // install, and Open stays available beside it.
                            GradientButton(text = "Update", onClick = { viewModel.downloadAndInstall(context) }, modifier = Modifier.weight(1f))
                            OutlinedButton(onClick = { viewModel.launchApp(context) }, modifier = Modifier.weight(1f)) {
                                Text("Open")
                            }
                        } else {
                            // Any other installStatus shows a single full-width Install button.
                            GradientButton(text = "Install", onClick = { viewModel.downloadAndInstall(context) }, modifier = Modifier.fillMaxWidth())
                        }
                    }
                }
            }

            // Screenshots are requested by index from 0 to screenshotCount − 1. A count of 3 asks
            // for indices 0, 1 and 2, labelled Screenshot 1 to 3.
            if (current.screenshotCount > 0) {
                item {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(current.screenshotCount) { index ->
                            AsyncImage(
                                model = viewModel.screenshotUrl(current.id, index),
                                contentDescription = "Screenshot ${index + 1}",
                                contentScale = ContentScale.Crop,
                                modifier = Modifier.height(240.dp).width(135.dp).clip(RoundedCornerShape(12.dp))
                            )
                        }
                    }
                }
            }

            // A blank description adds no item at all.
            if (current.description.isNotBlank()) {
                item { Text(current.description, color = textSecondary) }
            }

            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            "Reviews",
                            color = textPrimary,
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Locale.US keeps a period as the decimal mark whatever the device
                            // locale; 3.96 shows as 4.0.
                            Text(String.format(Locale.US, "%.1f", averageRating), color = cyberTeal, fontWeight = FontWeight.Bold)
                            Text("(${totalReviews} reviews)", color = textSecondary)
                        }
                    }
                    // This only sets the flag; the dialog itself appears only while an app is
                    // loaded, per the check below.
                    TextButton(onClick = { showReviewDialog = true }) { Text("Write a review", color = cyberTeal) }
                }
            }

            // Each review is its own lazy item, placed after the header row.
            items(reviews) { review -> ReviewCard(review) }
        }
    }

    // The null check keeps the dialog closed for a missing app and gives onSubmit a non-null app
    // id.
    if (showReviewDialog && current != null) {
        // Dismissing clears awaitingSubmit, which cancels any pending wait, and clears the error
        // so the next dialog opens without it.
        WriteReviewDialog(
            onDismiss = {
                showReviewDialog = false
                awaitingSubmit = false
                viewModel.clearReviewError()
            },
            onSubmit = { rating, text ->
                awaitingSubmit = true
                viewModel.submitReview(current.id, rating, text)
            },
            isSubmitting = isSubmittingReview,
            error = reviewSubmitError
        )
    }
}

/**
 * onClick defaults to ReviewCardNoOp, so a card is clickable even when the caller passes no
 * handler.
 */
@Composable
fun ReviewCard(review: Review, onClick: () -> Unit = ReviewCardNoOp) {
    // Ratings outside 0..5 are clamped, so neither repeat call gets a negative count: 7 shows five
    // filled stars, and −1 shows five empty ones.
    val stars = review.rating.coerceIn(0, 5)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .glassMosaic()
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The username is shown when display_name is blank.
        Text(review.display_name.ifBlank { review.username }, color = textPrimary, fontWeight = FontWeight.SemiBold)
        Text("★".repeat(stars) + "☆".repeat(5 - stars), color = cyberTeal)
        if (review.review_text.isNotBlank()) {
            Text(review.review_text, color = textSecondary)
        }
    }
}

/**
 * The dialog keeps its own rating, text and submitted flag, which reset whenever it leaves
 * composition. Submission state and the error come from the caller.
 */
@Composable
fun WriteReviewDialog(
    onDismiss: () -> Unit,
    onSubmit: (Int, String) -> Unit,
    isSubmitting: Boolean,
    error: String?
) {
    // A rating of 0 means no star has been chosen yet.
    val selectedRating = remember { mutableIntStateOf(0) }
    val reviewText = remember { mutableStateOf("") }
    val submitted = remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Write a review") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row {
                    for (n in 1..5) {
                        // Each star gets its own action, built from its value n and the shared
                        // rating state.
                        IconButton(onClick = WriteReviewDialogRatingAction(n, selectedRating)) {
                            // Stars 1 through the chosen rating are tinted teal; with a rating of
                            // 3, stars 1 to 3 are teal and stars 4 and 5 are muted.
                            Icon(
                                Icons.Default.Star,
                                contentDescription = if (n == 1) "1 star" else "$n stars",
                                tint = if (n <= selectedRating.intValue) cyberTeal else textMuted
                            )
                        }
                    }
                }
                // This hint stays visible until a star has been chosen.
                if (selectedRating.intValue == 0) {
                    Text("Choose a rating", color = textMuted, style = MaterialTheme.typography.bodySmall)
                }
                OutlinedTextField(
                    value = reviewText.value,
                    onValueChange = WriteReviewDialogTextAction(reviewText),
                    label = { Text("Your review (optional)") },
                    modifier = Modifier.fillMaxWidth()
                )
                // The dialog only displays the error; clearing it is left to the caller's
                // onDismiss.
                if (error != null) {
                    Text(error, color = MaterialTheme.colorScheme.error)
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = WriteReviewDialogSubmitAction(onSubmit, selectedRating, submitted, reviewText),
                enabled = !isSubmitting
            ) { Text("Submit") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}

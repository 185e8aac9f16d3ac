/*
 * Renders a full-screen paywall inside a modal bottom sheet, driven by a PaywallViewModel taken
 * from Koin. The view model's uiState decides which screen is shown, and most user actions go back
 * through viewModel.setEvent. A one-shot effect stream from the view model is collected for as
 * long as the composable lives. A local lastError holder, shared with that collector, decides
 * whether an error dialog appears over the sheet. A countdown ring fills for the configured number
 * of seconds before the close button replaces it.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import cafe.adriel.voyager.navigator.currentOrThrow

import com.peldedex.zentetro.analytics.LocalAnalyticsHelper
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.presentation.overlay.BlockOverlays
import com.peldedex.zentetro.presentation.ui.component.ZenteTroDialog
import com.peldedex.zentetro.presentation.ui.component.platform.AppCircularProgressIndicator
import com.peldedex.zentetro.presentation.ui.theme.LocalAppTheme
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.ic_close

import org.jetbrains.compose.resources.vectorResource
import org.jetbrains.compose.ui.tooling.preview.Preview
import org.koin.compose.koinInject

/**
 * Shows a custom paywall in a [ModalBottomSheet] that fills the screen.
 *
 * @param hardPaywallDismissTimeoutSeconds When > 0, the close control is hidden for this many seconds after open
 * and a progress indicator is shown instead. 0 = close enabled immediately.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomPaywallBottomSheet(
    hardPaywallDismissTimeoutSeconds: Long = 5L,
    sheetState: SheetState,
    onDismiss: () -> Unit
) {
    // currentOrThrow fails if no navigator is provided above this composable, so it must be
    // composed inside the app's navigation tree.
    val navigator = LocalAppNavigator.currentOrThrow
    val analyticsHelper = LocalAnalyticsHelper.current
    val viewModel: PaywallViewModel = koinInject()
    val uiState by viewModel.uiState.collectAsState()
    // Negative timeouts are clamped to 0, so they behave like "close enabled immediately" instead
    // of giving the tween a negative duration.
    val dismissTimeoutSec = hardPaywallDismissTimeoutSeconds.coerceAtLeast(0L)
    // Starts at 1f when there is no timeout, so the ring is never shown empty; otherwise it runs
    // from 0f to 1f. remember keeps one Animatable across recompositions, so the animation does
    // not restart.
    val progressAnim = remember { Animatable(if (dismissTimeoutSec > 0) 0f else 1f) }
    var showCloseButton by remember { mutableStateOf(dismissTimeoutSec == 0L) }
    // Keyed on the clamped timeout, so a change restarts the countdown. With 5 seconds the tween
    // lasts 5 * 1000 = 5000 ms with linear easing, and showCloseButton flips only after animateTo
    // finishes suspending. With 0 the animation is skipped and the flag is set at once.
    LaunchedEffect(dismissTimeoutSec) {
        if (dismissTimeoutSec > 0) {
            progressAnim.animateTo(
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = (dismissTimeoutSec * 1000).toInt(),
                    easing = LinearEasing
                )
            )
        }
        showCloseButton = true
    }
    // Holds an optional title/message pair, where null means no dialog. The pair is handed to the
    // effect collector below, and the dialog resets it to null on either button.
    val lastError = remember { mutableStateOf<Pair<String?, String?>?>(null) }

    // Keyed on Unit, so collection starts once on first composition and stops only when this
    // composable leaves.
    LaunchedEffect(Unit) {
        viewModel.uiEffect.collect(
            CustomPaywallBottomSheetCustomPaywallBottomSheetClosure2x1x1(
                navigator,
                analyticsHelper,
                onDismiss,
                viewModel,
                lastError
            )
        )
    }

    // Composed outside the sheet content, so the dialog does not depend on which paywall screen is
    // showing. A null title falls back to "Error" and a null message to an empty string.
    lastError.value?.let { pair ->
        val (title, message) = pair
        ZenteTroDialog(
            onDismiss = { lastError.value = null },
            onConfirm = { lastError.value = null },
            title = title ?: "Error",
            message = message ?: "",
        )
    }

    // shouldDismissOnBackPress = false keeps the back key from closing the sheet. The scrim is
    // transparent and the drag handle is empty.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing),
        sheetState = sheetState,
        scrimColor = Color.Transparent,
        dragHandle = {},
        properties = ModalBottomSheetProperties(shouldDismissOnBackPress = false)
    ) {
        // Placed first in the sheet content, with a fixed reason string.
        BlockOverlays(reason = "custom_paywall_sheet")

        ZenteTroTheme(LocalAppTheme.current) {
            // The pointerInput handler is keyed on Unit, so it is installed once and not restarted
            // on recomposition.
            Surface(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit, CustomPaywallBottomSheetCustomPaywallBottomSheetClosure5x1x1x1),
                color = MaterialTheme.colorScheme.background,
                tonalElevation = 0.dp
            ) {
                // zIndex 1 draws the close control above whichever screen is composed after it in
                // the same Surface.
                Box(
                    modifier = Modifier
                        .zIndex(1f)
                        .align(Alignment.Start)
                        .padding(16.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    if (showCloseButton) {
                        // Close sends an event to the view model instead of calling onDismiss
                        // directly, so the view model decides what follows.
                        IconButton(onClick = { viewModel.setEvent(PaywallContract.Event.WinbackOfferNoThanks) }) {
                            Icon(
                                imageVector = vectorResource(Res.drawable.ic_close),
                                contentDescription = "Close"
                            )
                        }
                    } else {
                        // Progress is passed as a lambda, so the indicator follows the animated
                        // value as it changes during the countdown.
                        AppCircularProgressIndicator(
                            progress = { progressAnim.value },
                            modifier = Modifier.padding(12.dp).size(24.dp),
                            strokeWidth = 2.dp,
                            trackColor = ProgressIndicatorDefaults.circularIndeterminateTrackColor
                        )
                    }
                }
                // The order of checks sets priority: the gift screen first, then the winback
                // offer, then the regular plans. If both winback flags are true, only the gift
                // screen shows.
                if (uiState.showWinbackGift) {
                    WinbackGiftScreen(
                        onOpenNow = { viewModel.setEvent(PaywallContract.Event.WinbackGiftOpenNow) },
                        onNoThanks = { viewModel.setEvent(PaywallContract.Event.DismissWinback) }
                    )
                } else if (uiState.showWinbackOffer) {
                    WinbackOfferScreen(
                        onPurchase = { viewModel.setEvent(PaywallContract.Event.WinbackOfferPurchase) },
                        winbackOfferDetail = uiState.winbackOfferDetails,
                        loading = uiState.isWinbackLoading
                    )
                } else {
                    // Each callback maps one-to-one onto a PaywallContract event. SelectPlan and
                    // ToggleFreeTrial carry the value passed up by the content.
                    CustomPaywallBottomSheetContent(
                        state = uiState,
                        onPlanSelected = { viewModel.setEvent(PaywallContract.Event.SelectPlan(it)) },
                        onFreeTrialToggled = { viewModel.setEvent(PaywallContract.Event.ToggleFreeTrial(it)) },
                        onContinueClicked = { viewModel.setEvent(PaywallContract.Event.OnContinueClicked) },
                        onTermsClicked = { viewModel.setEvent(PaywallContract.Event.OnTermsClicked) },
                        onPrivacyPolicyClicked = { viewModel.setEvent(PaywallContract.Event.OnPrivacyPolicyClicked) },
                        onRestoreClicked = { viewModel.setEvent(PaywallContract.Event.OnRestoreClicked) },
                        onRetryLoadPlans = { viewModel.setEvent(PaywallContract.Event.RetryLoadPlans) },
                    )
                }
            }
        }
    }
}

@Preview
@Composable
fun PreviewCustomPaywallBottomSheet() {
    MaterialTheme {
    }
}

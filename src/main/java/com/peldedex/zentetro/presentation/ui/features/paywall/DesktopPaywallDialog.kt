/*
 * Shows the paywall in a fixed-size modal dialog, driven by the state and one-off effects of a
 * PaywallViewModel taken from Koin. The close control stays hidden behind a countdown ring until
 * the dismiss timeout runs out. The body is the winback gift, the winback offer or the plan list,
 * picked from state flags. The plan list reuses CustomPaywallBottomSheetContent with desktop plan
 * cards and a rewritten assurance line. Each user action becomes a PaywallContract event sent
 * through setEvent, and effects are collected by a closure object that is also handed the
 * error-dialog state.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.peldedex.zentetro.analytics.LocalAnalyticsHelper
import com.peldedex.zentetro.presentation.ui.component.ZenteTroDialog
import com.peldedex.zentetro.presentation.ui.theme.LocalAppTheme
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.desktop_paywall_billed_yearly
import zentetro.composeapp.generated.resources.desktop_paywall_finish_in_browser
import zentetro.composeapp.generated.resources.desktop_paywall_no_charge_today
import zentetro.composeapp.generated.resources.free_trial_duration
import zentetro.composeapp.generated.resources.monthly_access
import zentetro.composeapp.generated.resources.price_per_month
import zentetro.composeapp.generated.resources.save_percent
import zentetro.composeapp.generated.resources.then_per_month
import zentetro.composeapp.generated.resources.yearly_access

import org.koin.compose.koinInject

/**
 * Desktop paywall presented in a modal dialog.
 *
 * The close button appears once [hardPaywallDismissTimeoutSeconds] has elapsed.
 */
@Composable
fun DesktopPaywallDialog(
    hardPaywallDismissTimeoutSeconds: Long = 5,
    onDismiss: () -> Unit,
) {
    // Read here, in composition, so the value can be handed to the effect collector, which runs
    // outside composition.
    val analyticsHelper = LocalAnalyticsHelper.current
    val viewModel = koinInject<PaywallViewModel>()
    // Each new uiState emission recomposes this function.
    val state by viewModel.uiState.collectAsState()

    // --- Dismiss timeout ---
    val timeout = hardPaywallDismissTimeoutSeconds.coerceAtLeast(0)
    // The start value matches the timeout: 0 begins empty, while a timeout of 0 (negatives are
    // clamped to 0 above) begins full, so the ring never shows.
    val progressAnim = remember { Animatable(if (timeout > 0) 0f else 1f) }
    // This and progressAnim are remembered without a key. If the timeout changes, the effect below
    // restarts the animation from its current value, and a true value is never reset to false.
    var showCloseButton by remember { mutableStateOf(timeout == 0L) }
    // With a timeout of 5, the linear tween runs 5000 ms, so the ring reads 0.5 at 2.5 s.
    LaunchedEffect(timeout) {
        if (timeout > 0) {
            // animateTo suspends until the target is reached, which delays the line that reveals
            // the button. If the dialog leaves composition first, the coroutine is cancelled and
            // the button is never revealed.
            progressAnim.animateTo(
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = (timeout * 1000).toInt(),
                    easing = LinearEasing,
                ),
            )
        }
        // This is reached at once when the timeout is 0.
        showCloseButton = true
    }

    // --- Error dialog state ---
    val errorDialogStateHolder = remember { mutableStateOf<Pair<String, String>?>(null) }
    // Delegates to the same holder that the effect collector receives, so writes made through the
    // holder recompose this function.
    var errorDialogState by errorDialogStateHolder

    // --- Collect effects ---
    LaunchedEffect(Unit) {
        // Keyed on Unit, so collection starts once per composition and stops when it leaves. The
        // collector gets the mutable holder itself, not its current value.
        viewModel.uiEffect.collect(
            DesktopPaywallDialogDesktopPaywallDialogClosure2x1x1(
                this,
                analyticsHelper,
                onDismiss,
                viewModel,
                errorDialogStateHolder,
            )
        )
    }

    // --- Error dialog ---
    if (errorDialogState != null) {
        // Confirming and dismissing both clear the state. This dialog is emitted apart from the
        // paywall Dialog below.
        ZenteTroDialog(
            onDismiss = { errorDialogState = null },
            title = errorDialogState?.first ?: "Error",
            message = errorDialogState?.second ?: "",
            onConfirm = { errorDialogState = null },
        )
    }

    // --- Dialog surface ---
    Dialog(
        onDismissRequest = onDismiss,
    ) {
        // Wraps the dialog body in ZenteTroTheme with the current LocalAppTheme value.
        ZenteTroTheme(LocalAppTheme.current) {
            // The size is fixed at 520 by 680 dp, whatever the window size.
            Surface(
                modifier = Modifier
                    .size(width = 520.dp, height = 680.dp),
                shape = MaterialTheme.shapes.large,
                color = MaterialTheme.colorScheme.background,
                tonalElevation = 0.dp,
            ) {
                // Fills the surface so the zIndex-raised close box overlays the top-start corner
                // of whichever screen is drawn below it.
                Box(modifier = Modifier.fillMaxSize()) {
                    // Close/countdown button
                    Box(
                        modifier = Modifier
                            .zIndex(1f)
                            .align(Alignment.TopStart)
                            .padding(16.dp),
                    ) {
                        // Before the timeout ends, only the progress ring is shown, so there is
                        // nothing to tap.
                        if (showCloseButton) {
                            // Tapping sends WinbackOfferNoThanks to the view model rather than
                            // calling onDismiss. A dismiss request on the Dialog itself calls
                            // onDismiss directly.
                            IconButton(onClick = { viewModel.setEvent(PaywallContract.Event.WinbackOfferNoThanks) }) {
                                Icon(
                                    imageVector = Icons.Default.Close,
                                    contentDescription = null,
                                )
                            }
                        } else {
                            // The progress lambda reads progressAnim.value, so the ring follows
                            // the animation frame by frame.
                            CircularProgressIndicator(
                                progress = { progressAnim.value },
                                modifier = Modifier
                                    .padding(12.dp)
                                    .size(24.dp),
                                strokeWidth = 2.dp,
                                trackColor = ProgressIndicatorDefaults.circularIndeterminateTrackColor,
                            )
                        }
                    }

                    when {
                        // The when checks the gift flag first: if both winback flags are true, the
                        // gift screen wins.
                        state.showWinbackGift -> WinbackGiftScreen(
                            onOpenNow = { viewModel.setEvent(PaywallContract.Event.WinbackGiftOpenNow) },
                            onNoThanks = { viewModel.setEvent(PaywallContract.Event.DismissWinback) },
                        )

                        // The offer screen takes its loading indicator from isWinbackLoading, not
                        // from isLoading.
                        state.showWinbackOffer -> WinbackOfferScreen(
                            onPurchase = { viewModel.setEvent(PaywallContract.Event.WinbackOfferPurchase) },
                            winbackOfferDetail = state.winbackOfferDetails,
                            loading = state.isWinbackLoading,
                        )

                        else -> {
                            // Format arguments are filled through getStringOutsideComposable, so
                            // the card builder receives ready-made strings and formatting lambdas.
                            val baseCards = desktopPlanCards(
                                products = state.products,
                                selectedProductId = state.selectedProductId,
                                yearly = getStringOutsideComposable(Res.string.yearly_access),
                                monthly = getStringOutsideComposable(Res.string.monthly_access),
                                trialTitle = { period ->
                                    getStringOutsideComposable(Res.string.free_trial_duration, period)
                                },
                                thenPerMonth = { price ->
                                    getStringOutsideComposable(Res.string.then_per_month, price)
                                },
                                perMonth = { price ->
                                    getStringOutsideComposable(Res.string.price_per_month, price)
                                },
                                saveBadge = { percent ->
                                    getStringOutsideComposable(Res.string.save_percent, percent)
                                },
                            )
                            // Null when no product id matches selectedProductId or the list is
                            // empty, and desktopAssuranceLine receives that null.
                            val selectedDetails = state.products
                                .firstOrNull { it.id == state.selectedProductId }
                            // waitingForBrowser is true only while loading and not restoring
                            // purchases, so a restore in progress does not switch to the
                            // finish-in-browser text.
                            val assuranceLine = desktopAssuranceLine(
                                selected = selectedDetails,
                                trialSelected = state.isFreeTrialEnabled,
                                default = state.strings.autoRenewableCancelAnytime,
                                noChargeToday = getStringOutsideComposable(Res.string.desktop_paywall_no_charge_today),
                                billedYearly = { price ->
                                    getStringOutsideComposable(Res.string.desktop_paywall_billed_yearly, price)
                                },
                                waitingForBrowser = state.isLoading && !state.isRestoringPurchases,
                                finishInBrowser = getStringOutsideComposable(Res.string.desktop_paywall_finish_in_browser),
                            )
                            // A modified copy is passed down: the desktop cards replace
                            // planDisplayInfos, isLoading is forced to false, and the assurance
                            // line replaces autoRenewableCancelAnytime. The shared content
                            // therefore never receives a loading state here, and waiting is shown
                            // only through the assurance text built from the real flag.
                            val desktopState = state.copy(
                                planDisplayInfos = baseCards,
                                isLoading = false,
                                strings = state.strings.copy(autoRenewableCancelAnytime = assuranceLine),
                            )
                            // Each plan is drawn as a desktop plan card.
                            CustomPaywallBottomSheetContent(
                                state = desktopState,
                                onPlanSelected = { id -> viewModel.setEvent(PaywallContract.Event.SelectPlan(id)) },
                                onFreeTrialToggled = { enabled ->
                                    viewModel.setEvent(PaywallContract.Event.ToggleFreeTrial(enabled))
                                },
                                onContinueClicked = { viewModel.setEvent(PaywallContract.Event.OnContinueClicked) },
                                onTermsClicked = { viewModel.setEvent(PaywallContract.Event.OnTermsClicked) },
                                onPrivacyPolicyClicked = { viewModel.setEvent(PaywallContract.Event.OnPrivacyPolicyClicked) },
                                onRestoreClicked = { viewModel.setEvent(PaywallContract.Event.OnRestoreClicked) },
                                onRetryLoadPlans = { viewModel.setEvent(PaywallContract.Event.RetryLoadPlans) },
                            ) { info, onClick -> DesktopPaywallPlanCard(info, onClick) }
                        }
                    }
                }
            }
        }
    }
}

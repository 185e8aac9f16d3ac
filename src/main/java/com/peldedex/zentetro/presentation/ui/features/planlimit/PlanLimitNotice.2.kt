/*
 * Turns a recording cap's reason into warning, over-limit and limit-reached text, and shows the
 * limit-reached alert. The two text helpers resolve strings outside composition and return null
 * for reasons that have no matching text. The host composable reads a single notice from the
 * injected PlanLimitNotices state and renders it as an UpgradeAlert. It logs analytics when the
 * alert is shown and when upgrade is tapped. On upgrade it clears the notice and then opens the
 * paywall through its own remembered flag.
 */
package com.peldedex.zentetro.presentation.ui.features.planlimit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.logUpgradePromptShown
import com.peldedex.zentetro.analytics.logUpgradePromptTapped
import com.peldedex.zentetro.domain.model.usage.CapReason
import com.peldedex.zentetro.domain.model.usage.RecordingCap
import com.peldedex.zentetro.presentation.ui.component.UpgradeAlert
import com.peldedex.zentetro.presentation.ui.features.paywall.PlatformPaywallScreen
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.recording_limit_reached_free
import zentetro.composeapp.generated.resources.recording_limit_reached_free_monthly
import zentetro.composeapp.generated.resources.recording_limit_reached_title
import zentetro.composeapp.generated.resources.recording_limit_reached_trial
import zentetro.composeapp.generated.resources.recording_limit_reached_trial_budget
import zentetro.composeapp.generated.resources.recording_limit_warning_free_continues
import zentetro.composeapp.generated.resources.recording_limit_warning_free_monthly
import zentetro.composeapp.generated.resources.recording_limit_warning_trial
import zentetro.composeapp.generated.resources.recording_limit_warning_trial_budget
import zentetro.composeapp.generated.resources.recording_over_limit_free
import zentetro.composeapp.generated.resources.recording_over_limit_free_monthly
import zentetro.composeapp.generated.resources.recording_over_limit_trial_budget

import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/**
 * Warn-state copy naming the time left ([minutesLeft]). Returns
 * null for PRO_FILE (Pro has no cap to warn about).
 */
internal fun planLimitWarningText(cap: RecordingCap, minutesLeft: Int): String? = when (cap.reason) {
    CapReason.FREE_FILE ->
        getStringOutsideComposable(Res.string.recording_limit_warning_free_continues, minutesLeft)
    CapReason.FREE_MONTHLY ->
        getStringOutsideComposable(Res.string.recording_limit_warning_free_monthly, minutesLeft)
    CapReason.TRIAL_FILE ->
        getStringOutsideComposable(Res.string.recording_limit_warning_trial, minutesLeft, cap.seconds / 60)
    CapReason.TRIAL_BUDGET ->
        getStringOutsideComposable(Res.string.recording_limit_warning_trial_budget, minutesLeft)
    CapReason.PRO_FILE -> null
}

/**
 * Over-cap copy for a recording that exceeded its allowance.
 * Returns null for TRIAL_FILE/PRO_FILE.
 */
internal fun planOverLimitText(cap: RecordingCap): String? = when (cap.reason) {
    // The cap length is truncated to whole minutes, so 1800 seconds gives 30.
    CapReason.FREE_FILE -> getStringOutsideComposable(Res.string.recording_over_limit_free, cap.seconds / 60)
    CapReason.FREE_MONTHLY -> getStringOutsideComposable(Res.string.recording_over_limit_free_monthly)
    CapReason.TRIAL_BUDGET -> getStringOutsideComposable(Res.string.recording_over_limit_trial_budget)
    // These reasons have no over-limit text, so callers get null and must handle it.
    CapReason.TRIAL_FILE, CapReason.PRO_FILE -> null
}

/**
 * Renders the single-slot cap notice as an [UpgradeAlert] with an upgrade CTA that
 * opens the paywall in place. Hidden when there is no notice.
 */
@Composable
fun PlanLimitNoticeHost() {
    val notices = koinInject<PlanLimitNotices>()
    val analytics = koinInject<AnalyticsHelper>()
    val notice by notices.notice.collectAsState()
    // This flag is separate from the notice, so the paywall stays open after the notice is
    // cleared. It survives recomposition through remember.
    var showPaywall by remember { mutableStateOf(false) }

    // When the notice is null, no alert or shown-event is composed, but the paywall block below
    // still runs.
    notice?.let { n ->
        // Logs the prompt once per new notice.
        LaunchedEffect(n) { analytics.logUpgradePromptShown(n.reason.analyticsKey, n.surface) }

        UpgradeAlert(
            blockReason = "plan_limit_notice",
            title = stringResource(Res.string.recording_limit_reached_title),
            body = when (n.reason) {
                CapReason.FREE_FILE ->
                    stringResource(Res.string.recording_limit_reached_free, n.capMinutes, n.proCapMinutes)
                CapReason.FREE_MONTHLY ->
                    stringResource(Res.string.recording_limit_reached_free_monthly, n.proCapMinutes)
                CapReason.TRIAL_FILE ->
                    stringResource(Res.string.recording_limit_reached_trial, n.capMinutes, n.proCapMinutes)
                // Here PRO_FILE shares the trial-budget body, while planLimitWarningText and
                // planOverLimitText return null for it.
                CapReason.TRIAL_BUDGET, CapReason.PRO_FILE ->
                    stringResource(Res.string.recording_limit_reached_trial_budget, n.proCapMinutes)
            },
            onUpgrade = {
                analytics.logUpgradePromptTapped(n.reason.analyticsKey, n.surface)
                notices.dismiss()
                showPaywall = true
            },
            onDismiss = notices::dismiss,
        )
    }

    // Setting the flag back to false in onDismiss is the only path that closes the paywall here.
    if (showPaywall) {
        // Paywall shown in place, on top of the current screen.
        PlatformPaywallScreen(hardPaywallDismissTimeoutSeconds = 0L, onDismiss = { showPaywall = false })
    }
}

/*
 * Reads each deeplink URI from the shared `AppDeeplinkHelper` flow and hands it to the first
 * matching route: record sheet, nudge start, shared note, nudge screen, retired result routes,
 * then calendar routes. Order matters because the checks are tried in sequence, so a URI accepted
 * by an earlier parser never reaches a later one. Each matched branch clears the helper's URI and
 * returns, which stops the same link being routed again. Routes act only through `recordViewModel`
 * and `sharedLinkViewModel` events or `navigator.push`.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.navigation.AppDeeplinkHelper
import com.peldedex.zentetro.navigation.extractCalendarConnectStatus
import com.peldedex.zentetro.navigation.extractNudgeIdFromUri
import com.peldedex.zentetro.navigation.extractSharedNoteShareId
import com.peldedex.zentetro.navigation.isCalendarScreenDeeplink
import com.peldedex.zentetro.navigation.parseNudgeStartDeeplink
import com.peldedex.zentetro.presentation.ui.features.calendar.CalendarScreen
import com.peldedex.zentetro.presentation.ui.features.calendarnudge.CalendarNudgeScreen
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract
import com.peldedex.zentetro.presentation.ui.features.record.RecordViewModel
import com.peldedex.zentetro.presentation.ui.features.sharedwithme.SharedNoteLinkContract
import com.peldedex.zentetro.presentation.ui.features.sharedwithme.SharedNoteLinkViewModel
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

// -------------------------------------------------------------------------
// Routes each incoming deeplink URI to the matching view-model event or
// screen. Handled URIs are cleared from the helper; retired result routes
// (`parrotnotes://approval/...`, `parrotnotes://bot-failure/...`) are
// dropped without navigating.
// -------------------------------------------------------------------------
internal class MainScreenContentClosure1x9x1(
    private val appDeeplinkHelper: AppDeeplinkHelper,
    private val recordViewModel: RecordViewModel,
    private val navigator: Navigator,
    private val liveSurfaceAnalytics: UnifiedAnalyticsHelper,
    private val sharedLinkViewModel: SharedNoteLinkViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // `collectLatest` cancels handling of an older URI as soon as a newer one is emitted. If
        // the helper emits the null written by `updateDeeplinkUri(null)`, the null check below
        // ignores it.
        appDeeplinkHelper.deeplinkUri.collectLatest { deeplinkUri ->
            if (deeplinkUri == null) return@collectLatest

            if (deeplinkUri.startsWith("parrotnotes://record")) {
                Napier.i("MainScreen: routing record deeplink ($deeplinkUri) → ShowRecordingSheet")
                // `SetFileIntoFolder(null)` resets the target folder. Then route
                // by `source=` to the matching sheet entry point. No source param
                // (or any other value) falls back to `Event.ShowRecordingSheet`.
                // `live_activity` and `notification` sources are also logged as
                // live-surface opens.
                val recordSource = deeplinkUri.substringAfter("source=", "").substringBefore('&')
                val liveSurface =
                    when (recordSource) {
                        "live_activity", "notification" -> recordSource
                        else -> null
                    }
                if (liveSurface != null) {
                    liveSurfaceAnalytics.logLiveSurfaceOpened(liveSurface)
                }
                recordViewModel.setEvent(RecordContract.Event.SetFileIntoFolder(null))
                // `widget` chooses the source-specific sheet but is not logged as a live-surface
                // open, because only the two values matched above reach analytics.
                when (recordSource) {
                    "widget", "notification", "live_activity" ->
                        recordViewModel.setEvent(
                            RecordContract.Event.ShowRecordingSheetFrom(recordSource),
                        )
                    else ->
                        recordViewModel.setEvent(RecordContract.Event.ShowRecordingSheet)
                }
                // This clear runs only after both view-model events are sent, so the record branch
                // ends the same way as the others.
                appDeeplinkHelper.updateDeeplinkUri(null)
                return@collectLatest
            }

            // Calendar nudge START deeplink: start recording through
            // RecordViewModel with the parsed nudge parameters.
            val nudgeParams = parseNudgeStartDeeplink(deeplinkUri)
            if (nudgeParams != null) {
                Napier.i(
                    "MainScreen: routing nudge START deeplink → RecordViewModel(" +
                        "nudgeId=${nudgeParams.nudgeId} " +
                        "accountId=${nudgeParams.accountId} " +
                        "autoStopAt=${nudgeParams.autoStopAtEpochMs})",
                )
                // The epoch-millisecond auto-stop time is passed through unchanged from the parsed
                // URI.
                recordViewModel.setEvent(
                    RecordContract.Event.StartRecordingFromNudge(
                        nudgeId = nudgeParams.nudgeId,
                        linkedAccountId = nudgeParams.accountId,
                        autoStopAtEpochMs = nudgeParams.autoStopAtEpochMs,
                    ),
                )
                appDeeplinkHelper.updateDeeplinkUri(null)
                return@collectLatest
            }

            // Shared notes take precedence over result-route retirement.
            val shareToken = extractSharedNoteShareId(deeplinkUri)
            if (shareToken != null) {
                Napier.i("MainScreen: routing shared note deeplink")
                // Here the URI is cleared before the event is sent, while the nudge-screen branch
                // below pushes first and clears afterwards.
                appDeeplinkHelper.updateDeeplinkUri(null)
                // Only the extracted share token reaches `sharedLinkViewModel`. Navigation for
                // shared notes comes from its effects, collected elsewhere against the navigator.
                sharedLinkViewModel.setEvent(SharedNoteLinkContract.Event.OnLink(shareToken))
                return@collectLatest
            }

            // Nudge deeplink takes precedence over legacy routes.
            val nudgeId = extractNudgeIdFromUri(deeplinkUri)
            if (nudgeId != null) {
                Napier.i("MainScreen: routing nudge deeplink → CalendarNudgeScreen($nudgeId)")
                // A new `CalendarNudgeScreen` is pushed on top of the current stack, so repeated
                // nudge links stack repeated screens.
                navigator.push(CalendarNudgeScreen(nudgeId = nudgeId))
                appDeeplinkHelper.updateDeeplinkUri(null)
                return@collectLatest
            }

            // Drop retired result-route deeplinks: clear the URI without
            // navigating anywhere.
            if (deeplinkUri.startsWith("parrotnotes://approval/") ||
                deeplinkUri.startsWith("parrotnotes://bot-failure/")
            ) {
                Napier.i("MainScreen: dropping retired deeplink $deeplinkUri")
                // Clearing without pushing anything makes these links a no-op, apart from the log
                // line above.
                appDeeplinkHelper.updateDeeplinkUri(null)
                return@collectLatest
            }

            // Calendar deeplinks and calendar-connect results both push
            // CalendarScreen onto the navigator stack.
            if (isCalendarScreenDeeplink(deeplinkUri)) {
                Napier.i("MainScreen: routing calendar deeplink → CalendarScreen")
                appDeeplinkHelper.updateDeeplinkUri(null)
                navigator.push(CalendarScreen())
                return@collectLatest
            }
            // This is reached only when `isCalendarScreenDeeplink` is false. The status is used
            // only in the log, and `CalendarScreen` is built without it.
            val calendarConnectStatus = extractCalendarConnectStatus(deeplinkUri)
            if (calendarConnectStatus != null) {
                Napier.i("MainScreen: routing calendar-connect deeplink status=$calendarConnectStatus")
                appDeeplinkHelper.updateDeeplinkUri(null)
                navigator.push(CalendarScreen())
                // A URI that matches none of the branches is left set in the helper rather than
                // cleared.
                return@collectLatest
            }
        }
    }
}

/*
 * Shows a note's share sheet while the caller passes non-null args, and turns the view model's
 * one-shot effects into clipboard writes, confirmation messages, screen pushes and sheet closing.
 * A keyed effect first sends Open for new args, and the sheet is composed only after the view
 * model has received them. One collector, restarted only when the view model instance changes,
 * handles every effect, reading the current open state and args through updated-state holders.
 * Closing hides the sheet, waits until its content leaves composition or a timeout passes, then
 * calls onClose unless different args arrived during the wait. User events are logged to analytics
 * before being forwarded to the view model.
 */
package com.peldedex.zentetro.presentation.ui.features.sharesheet

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import cafe.adriel.voyager.navigator.currentOrThrow
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.logShareSheetAttendeesExpand
import com.peldedex.zentetro.analytics.logShareSheetCalendarCard
import com.peldedex.zentetro.analytics.logShareSheetExportOpen
import com.peldedex.zentetro.analytics.logShareSheetInviteTeammate
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.presentation.ui.component.clipboard.LocalCopyConfirmationController
import com.peldedex.zentetro.presentation.ui.component.sheet.NoteSheet
import com.peldedex.zentetro.presentation.ui.component.sheet.rememberFullSheetState
import com.peldedex.zentetro.presentation.ui.features.calendar.CalendarScreen
import com.peldedex.zentetro.presentation.ui.features.onboarding.RegisterContract
import com.peldedex.zentetro.presentation.ui.features.onboarding.RegisterScreen
import com.peldedex.zentetro.presentation.ui.features.organization.OrgInviteScreen
import com.peldedex.zentetro.presentation.ui.features.share.ShareScreen
import com.peldedex.zentetro.presentation.ui.features.sharepeople.SharePeopleScreen
import com.peldedex.zentetro.presentation.ui.features.sharesheet.component.AccessSheetMenu
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.done
import zentetro.composeapp.generated.resources.share_access_title
import zentetro.composeapp.generated.resources.share_sheet_title
import org.jetbrains.compose.resources.getString
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Upper bound in milliseconds on how long a close waits for the sheet content to be disposed
 * before calling onClose anyway.
 */
private const val SheetGoneTimeoutMs = 2000L

/**
 * Hosts the share sheet and wires its view model effects and analytics.
 *
 * [args] non-null = open; null = closed.
 */
@Composable
internal fun ShareSheetHost(
    args: ShareSheetArgs?,
    onClose: () -> Unit,
    viewModelProvider: @Composable () -> ShareSheetViewModel,
) {
    // The provider runs on every recomposition; if it returns a different instance, the effect
    // collector below restarts for that instance.
    val shareSheetViewModel = viewModelProvider()
    val open = args != null
    // The args the view model was last opened with; the sheet is shown only once they match.
    var openedFor by remember { mutableStateOf<ShareSheetArgs?>(null) }
    // Restarts whenever args change; Open is sent before openedFor is updated, so when args switch
    // from A to B the sheet stays hidden until the view model has been told about B. On null,
    // openedFor is cleared and nothing is sent.
    LaunchedEffect(args) {
        if (args != null) shareSheetViewModel.setEvent(ShareSheetContract.Event.Open(args))
        openedFor = args
    }
    val navigator = LocalAppNavigator.currentOrThrow
    val copyConfirmation = LocalCopyConfirmationController.current
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    val analytics = koinInject<AnalyticsHelper>()
    val sheetState = rememberFullSheetState()
    val state by shareSheetViewModel.uiState.collectAsState()

    // Latest values read by the uiEffect collector without restarting it.
    val openNow = rememberUpdatedState(open)
    val argsNow = rememberUpdatedState(args)

    // Completed when the sheet content leaves composition.
    val sheetGone = remember { arrayOfNulls<CompletableDeferred<Unit>>(1) }

    // Collector is keyed to the ViewModel identity only.
    LaunchedEffect(shareSheetViewModel) {
        shareSheetViewModel.uiEffect.collect { effect ->
            // Hides the sheet and calls onClose once its content has left composition.
            fun close() {
                // A close arriving when the host is already closed is dropped; otherwise
                // onClose would fire twice.
                if (!openNow.value) return
                // Captured before suspending, so the check after the wait compares against the
                // args that were open when the close arrived.
                val closingArgs = argsNow.value
                // The hide animation runs in the collector's scope and is not awaited here, so
                // later effects keep being handled.
                launch { sheetState.hide() }
                // Runs in the host's remembered scope rather than the collector's, so a collector
                // restart for a new view model does not cancel a pending close.
                scope.launch {
                    // Wait for the sheet to leave composition, but never longer than the timeout.
                    withTimeoutOrNull(SheetGoneTimeoutMs, ShareSheetHostShareSheetHostClosure2x1x1x1(sheetGone))
                    // If the host was reopened for other args during the wait, onClose is skipped
                    // so the new sheet is not closed by the old request.
                    if (argsNow.value == closingArgs) onClose()
                }
            }
            when (effect) {
                is ShareSheetContract.Effect.CopyToClipboard -> {
                    // The text is placed on the clipboard before the confirmation is shown.
                    clipboard.setText(AnnotatedString(effect.text))
                    // getString suspends to resolve the message resource inside the collector
                    // before the confirmation coroutine is launched.
                    launch(block = ShareSheetHostShareSheetHostClosure2x1x1x3(copyConfirmation, getString(effect.message)))
                }
                is ShareSheetContract.Effect.ShowMessage ->
                    launch(block = ShareSheetHostShareSheetHostClosure2x1x1x4(effect, copyConfirmation))
                is ShareSheetContract.Effect.OpenExport -> navigator.push(ShareScreen.create(effect.content))
                ShareSheetContract.Effect.Dismiss -> close()
                is ShareSheetContract.Effect.LeftNote -> {
                    // The confirmation is launched before closing, so it is shown while the sheet
                    // is being hidden.
                    launch(block = ShareSheetHostShareSheetHostClosure2x1x1x3(copyConfirmation, getString(effect.message)))
                    close()
                }
                // The screens below open over the note; the sheet closes first where the view
                // model sent Dismiss before them.
                ShareSheetContract.Effect.OpenCalendar -> navigator.push(CalendarScreen())
                ShareSheetContract.Effect.OpenRegister ->
                    navigator.push(RegisterScreen(RegisterContract.EntryPoint.Transcript))
                is ShareSheetContract.Effect.OpenSharePeople ->
                    navigator.push(SharePeopleScreen(effect.localRecordingId, effect.recordingId, effect.title))
                is ShareSheetContract.Effect.OpenInviteTeammate -> navigator.push(OrgInviteScreen(effect.orgId))
            }
        }
    }

    // Both checks are needed: open alone would show the sheet for one frame with state from the
    // previous args.
    if (open && openedFor == args) {
        TrackScreenViewEvent("ShareSheet")
        // The title depends on the access flag from the current UI state.
        val titleRes = if (state.accessV2) Res.string.share_access_title else Res.string.share_sheet_title
        // A user dismissal calls onClose at once, without the hide-and-wait path, and only then
        // tells the view model.
        NoteSheet(
            onDismiss = {
                onClose()
                shareSheetViewModel.setEvent(ShareSheetContract.Event.OnDismiss)
            },
            title = stringResource(titleRes),
            blockReason = "note_share_sheet",
            trailing = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (state.accessV2) {
                        // The menu exists only when the access flag is set; an export chosen there
                        // is logged the same way as one from the content.
                        AccessSheetMenu(
                            state = state,
                            onEvent = { event ->
                                if (event == ShareSheetContract.Event.OnExport) analytics.logShareSheetExportOpen()
                                shareSheetViewModel.setEvent(event)
                            },
                        )
                    }
                    // Done only sends an event; the sheet closes only if the view model answers
                    // with a Dismiss or LeftNote effect.
                    TextButton(
                        onClick = { shareSheetViewModel.setEvent(ShareSheetContract.Event.OnDone) },
                    ) {
                        Text(stringResource(Res.string.done))
                    }
                }
            },
            sheetState = sheetState,
        ) {
            // Each time the content enters composition a fresh deferred replaces the one in the
            // holder, and disposal completes it, which is what a pending close waits on. A plain
            // array is used, so these writes do not trigger recomposition.
            DisposableEffect(Unit) {
                val gone = CompletableDeferred<Unit>()
                sheetGone[0] = gone
                onDispose {
                    gone.complete(Unit)
                }
            }
            // Each event is checked for an analytics log first and then forwarded to the view
            // model unchanged.
            ShareSheetContent(
                state = state,
                onEvent = { event ->
                    if (event == ShareSheetContract.Event.OnExport) {
                        analytics.logShareSheetExportOpen()
                    } else if (event == ShareSheetContract.Event.OnToggleAttendeesExpanded) {
                        analytics.logShareSheetAttendeesExpand()
                    } else if (event == ShareSheetContract.Event.OnConnectCalendar) {
                        analytics.logShareSheetCalendarCard(action = "connect")
                    } else if (event == ShareSheetContract.Event.OnDismissCalendarCard) {
                        analytics.logShareSheetCalendarCard(action = "dismiss")
                    } else if (event == ShareSheetContract.Event.OnInviteTeammate) {
                        // Whether this tap can actually invite, resolved across all TeamRow branches.
                        val enabled = if (state.canInviteTeammates) {
                            true
                        } else when (val team = state.team) {
                            ShareSheetContract.TeamRow.Hidden -> false
                            is ShareSheetContract.TeamRow.Switch -> true
                            is ShareSheetContract.TeamRow.Invite -> team.orgId != null
                        }
                        // The tap is logged whether or not inviting is possible, with the resolved
                        // flag as hasTeam.
                        analytics.logShareSheetInviteTeammate(hasTeam = enabled)
                    }
                    shareSheetViewModel.setEvent(event)
                },
            )
        }
    }
}

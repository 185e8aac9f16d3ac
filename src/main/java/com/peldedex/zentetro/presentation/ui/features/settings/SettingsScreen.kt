package com.peldedex.zentetro.presentation.ui.features.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import org.koin.compose.koinInject
import com.peldedex.zentetro.navigation.LocalAppNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.peldedex.zentetro.presentation.ui.features.organization.OrgHubScreen
import com.peldedex.zentetro.presentation.ui.features.profile.ProfileScreen
import com.peldedex.zentetro.presentation.ui.features.settings.component.LanguageSelectionDialog
import com.peldedex.zentetro.presentation.ui.features.settings.component.TipsDebugPanel
import com.peldedex.zentetro.presentation.ui.features.settings.meetings.MeetingsSettingsContract
import com.peldedex.zentetro.presentation.ui.features.settings.meetings.MeetingsSettingsViewModel
import com.peldedex.zentetro.presentation.ui.features.stats.UserStatsScreen
import com.peldedex.zentetro.platform.isDebug
import com.peldedex.zentetro.presentation.ui.features.usagediagnostics.UsageDiagnosticsContract
import com.peldedex.zentetro.presentation.ui.features.usagediagnostics.UsageDiagnosticsViewModel
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.account
import zentetro.composeapp.generated.resources.ok
import zentetro.composeapp.generated.resources.settings_auto_delete
import zentetro.composeapp.generated.resources.settings_auto_delete_note
import zentetro.composeapp.generated.resources.settings_calendar
import zentetro.composeapp.generated.resources.settings_company_grouping
import zentetro.composeapp.generated.resources.settings_dark_theme
import zentetro.composeapp.generated.resources.settings_include_timestamps
import zentetro.composeapp.generated.resources.settings_language
import zentetro.composeapp.generated.resources.settings_launch_at_login
import zentetro.composeapp.generated.resources.settings_meeting_audio
import zentetro.composeapp.generated.resources.settings_meeting_detection
import zentetro.composeapp.generated.resources.settings_menu_bar_icon
import zentetro.composeapp.generated.resources.settings_microphone
import zentetro.composeapp.generated.resources.settings_microphone_default
import zentetro.composeapp.generated.resources.settings_multilingual
import zentetro.composeapp.generated.resources.settings_multilingual_disabled
import zentetro.composeapp.generated.resources.settings_profile
import zentetro.composeapp.generated.resources.settings_rate_app
import zentetro.composeapp.generated.resources.settings_rate_question
import zentetro.composeapp.generated.resources.settings_rate_problem
import zentetro.composeapp.generated.resources.settings_sales_accounts
import zentetro.composeapp.generated.resources.settings_section_app
import zentetro.composeapp.generated.resources.settings_section_desktop
import zentetro.composeapp.generated.resources.settings_section_meetings
import zentetro.composeapp.generated.resources.settings_section_notes
import zentetro.composeapp.generated.resources.settings_section_support
import zentetro.composeapp.generated.resources.settings_send_feedback
import zentetro.composeapp.generated.resources.settings_share_app
import zentetro.composeapp.generated.resources.settings_show_tips_again
import zentetro.composeapp.generated.resources.settings_sign_in
import zentetro.composeapp.generated.resources.settings_speaker_names
import zentetro.composeapp.generated.resources.settings_speaker_disabled
import zentetro.composeapp.generated.resources.settings_tips_reset
import zentetro.composeapp.generated.resources.settings_upgrade_prompt
import zentetro.composeapp.generated.resources.settings_version
import zentetro.composeapp.generated.resources.stats_title
import zentetro.composeapp.generated.resources.settings_usage
import zentetro.composeapp.generated.resources.settings_usage_diagnostics
import zentetro.composeapp.generated.resources.settings_team_row_team

/**
 * The Settings tab: every toggle of [SettingsContract.State], grouped, with the rows that open
 * the account, profile, team, meetings, feedback and rating flows.
 */
@Composable
fun SettingsScreen() {
    // currentOrThrow throws if no navigator is provided above this screen.
    val navigator = LocalAppNavigator.currentOrThrow
    val viewModel = koinInject<SettingsViewModel>()
    val meetingsViewModel = koinInject<MeetingsSettingsViewModel>()
    // Both are built for this screen (Koin factories), so their work ends when it leaves.
    DisposableEffect(viewModel, meetingsViewModel) {
        // Both view models are disposed together when the screen leaves composition, or if either
        // instance changes.
        onDispose {
            viewModel.onDispose()
            meetingsViewModel.onDispose()
        }
    }
    val state by viewModel.uiState.collectAsState()
    val meetingsState by meetingsViewModel.uiState.collectAsState()
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // The system theme is read here but sent only once, in LoadSettings below; later system theme
    // changes during this visit are not resent.
    val systemDark = isSystemInDarkTheme()
    val uriHandler = LocalUriHandler.current
    // These strings are resolved during composition because stringResource cannot be called from
    // the click handlers or launched coroutines that use them.
    val okLabel = stringResource(Res.string.ok)
    val tipsResetMessage = stringResource(Res.string.settings_tips_reset)
    val autoDeleteMessage = stringResource(Res.string.settings_auto_delete_note)
    val multilingualDisabledMessage = stringResource(Res.string.settings_multilingual_disabled)
    val speakerDisabledMessage = stringResource(Res.string.settings_speaker_disabled)

    // This runs once each time the screen enters composition: settings first, then permissions,
    // then the meetings refresh.
    LaunchedEffect(Unit) {
        viewModel.setEvent(SettingsContract.Event.LoadSettings(systemDark))
        viewModel.setEvent(SettingsContract.Event.CheckPermissions)
        meetingsViewModel.setEvent(MeetingsSettingsContract.Event.Refresh)
    }
    // Each flow gets its own LaunchedEffect because collect never returns; a second collect in the
    // same block would never start.
    LaunchedEffect(Unit) {
        viewModel.uiEffect.collect(SettingsScreenSettingsScreenClosure6x1x1(navigator, scope, snackbarHostState, tipsResetMessage))
    }
    LaunchedEffect(Unit) { meetingsViewModel.uiEffect.collect(SettingsScreenSettingsScreenClosure5x1x1(navigator)) }

    Box(modifier = Modifier.fillMaxSize()) {
        // widthIn caps the column at 720 dp, and fillMaxWidth fills up to that cap. On wider
        // windows TopCenter centres it.
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .widthIn(max = 720.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        ) {
            SettingsSection(Res.string.account) {
                // Being signed in is judged by the email alone; the row then shows the display
                // name and opens the account, and otherwise offers sign-in.
                val signedIn = state.userEmail != null
                SettingsRow(
                    title = if (signedIn) state.userDisplayName else stringResource(Res.string.settings_sign_in),
                    subtitle = state.userEmail,
                    onClick = { viewModel.setEvent(if (signedIn) SettingsContract.Event.NavigateToAccount else SettingsContract.Event.NavigateToRegister) },
                )
                // Only a figure: plain text, not a row to click.
                usageSummary(state.usageCounters)?.let { ListItem(headlineContent = { Text(stringResource(Res.string.settings_usage, it.percentUsed)) }); HorizontalDivider() }
                // These three rows push their screens directly instead of going through a view
                // model event.
                SettingsRow(stringResource(Res.string.settings_profile), onClick = { navigator.push(ProfileScreen()) })
                SettingsRow(stringResource(Res.string.stats_title), onClick = { navigator.push(UserStatsScreen()) })
                SettingsRow(stringResource(Res.string.settings_team_row_team), onClick = { navigator.push(OrgHubScreen()) })
            }
            SettingsSection(Res.string.settings_section_app) {
                SettingsToggle(stringResource(Res.string.settings_dark_theme), state.darkTheme) {
                    viewModel.setEvent(SettingsContract.Event.ToggleDarkTheme(it))
                }
                // A blank language code shows no subtitle instead of an empty line.
                SettingsRow(stringResource(Res.string.settings_language), subtitle = state.selectedLanguageCode.ifBlank { null }) {
                    viewModel.setEvent(SettingsContract.Event.ShowLanguageDialog)
                }
            }
            SettingsSection(Res.string.settings_section_notes) {
                SettingsToggle(stringResource(Res.string.settings_include_timestamps), state.includeTimestamp) {
                    viewModel.setEvent(SettingsContract.Event.ToggleIncludeTimestamp(it))
                }
                // "!= false" keeps the toggle when the flag is true or still null, and hides it
                // only when it is explicitly false.
                if (state.speakerNamesUiEnabled != false) {
                    SettingsToggle(stringResource(Res.string.settings_speaker_names), state.speakerDetectionEnabled) {
                        viewModel.setEvent(SettingsContract.Event.ToggleSpeakerDetection(it))
                        // The note appears only when speaker names are turned off. It runs on the
                        // screen's scope, so the toggle handler returns at once while the snackbar
                        // waits.
                        if (!it) scope.launch(block = SettingsScreenSettingsScreenClosure26x3x1x9x5x1x1(snackbarHostState, speakerDisabledMessage, okLabel))
                    }
                }
                SettingsToggle(stringResource(Res.string.settings_multilingual), state.multilingualTranslationEnabled) {
                    viewModel.setEvent(SettingsContract.Event.ToggleMultilingualTranslation(it))
                    // As with speaker names, the note is shown only when the switch is turned off.
                    if (!it) scope.launch(block = SettingsScreenSettingsScreenClosure26x3x1x9x2x1x1(snackbarHostState, multilingualDisabledMessage, okLabel))
                }
                SettingsToggle(stringResource(Res.string.settings_auto_delete), state.autoDeleteRecordingEnabled) {
                    viewModel.setEvent(SettingsContract.Event.ToggleAutoDeleteRecording(it))
                    // Here the note is shown when the switch is turned on, not off.
                    if (it) scope.launch(block = SettingsScreenSettingsScreenClosure26x3x1x10x1x1x1(snackbarHostState, autoDeleteMessage, okLabel))
                }
            }
            SettingsSection(Res.string.settings_section_desktop) {
                SettingsToggle(stringResource(Res.string.settings_launch_at_login), state.launchAtLoginEnabled) {
                    viewModel.setEvent(SettingsContract.Event.ToggleLaunchAtLogin(it))
                }
                SettingsToggle(stringResource(Res.string.settings_menu_bar_icon), state.showMenuBarIconEnabled) {
                    viewModel.setEvent(SettingsContract.Event.ToggleShowMenuBarIcon(it))
                }
                SettingsToggle(stringResource(Res.string.settings_meeting_detection), state.meetingDetectionEnabled) {
                    viewModel.setEvent(SettingsContract.Event.ToggleMeetingDetection(it))
                }
                // The meeting-audio toggle is hidden, not disabled, where it is unavailable.
                if (state.meetingAudioAvailable) {
                    SettingsToggle(stringResource(Res.string.settings_meeting_audio), state.meetingAudioEnabled) {
                        viewModel.setEvent(SettingsContract.Event.ToggleMeetingAudio(it))
                    }
                }
                // A null id selects the default microphone.
                MicrophoneRow(state) { viewModel.setEvent(SettingsContract.Event.SelectMicrophone(it)) }
            }
            SettingsSection(Res.string.settings_section_meetings) {
                // The subtitle is the linked calendar's email; with no calendar the row has no
                // subtitle.
                SettingsRow(stringResource(Res.string.settings_calendar), subtitle = meetingsState.calendar?.email) {
                    meetingsViewModel.setEvent(MeetingsSettingsContract.Event.OnCalendarClick)
                }
                // This goes through meetingsViewModel, whose effects are collected above with the
                // navigator.
                SettingsRow(stringResource(Res.string.settings_sales_accounts)) {
                    meetingsViewModel.setEvent(MeetingsSettingsContract.Event.OnAccountsClick)
                }
                SettingsToggle(stringResource(Res.string.settings_company_grouping), meetingsState.companyGroupingEnabled) {
                    meetingsViewModel.setEvent(MeetingsSettingsContract.Event.OnCompanyGroupingToggled(it))
                }
            }
            SettingsSection(Res.string.settings_section_support) {
                SettingsRow(stringResource(Res.string.settings_send_feedback)) { viewModel.setEvent(SettingsContract.Event.SendFeedback) }
                SettingsRow(stringResource(Res.string.settings_share_app)) { viewModel.setEvent(SettingsContract.Event.ShareApp) }
                SettingsRow(stringResource(Res.string.settings_rate_app)) { viewModel.setEvent(SettingsContract.Event.ShowEnjoymentDialog) }
                SettingsRow(stringResource(Res.string.settings_show_tips_again)) { viewModel.setEvent(SettingsContract.Event.ShowTipsAgain) }
                // This toggle has its own view model, built only when the row is shown.
                if (state.usageDiagnosticsAvailable) UsageDiagnosticsToggle()
                // The handler is empty, so the version row shows the ripple but a tap does
                // nothing.
                SettingsRow(stringResource(Res.string.settings_version, state.appVersion)) {}
            }
            // The tips debug panel is composed only in debug builds.
            if (isDebug()) {
                TipsDebugPanel(
                    debugState = state.debugTipsState,
                    tipsEnabled = state.debugTipsEnabled,
                    onResetTips = { viewModel.setEvent(SettingsContract.Event.DebugResetTips) },
                    onForceNewSession = { viewModel.setEvent(SettingsContract.Event.DebugForceNewSession) },
                    onMarkAllDone = { viewModel.setEvent(SettingsContract.Event.DebugMarkAllTipsDone) },
                    onSeedExistingUser = { viewModel.setEvent(SettingsContract.Event.DebugSeedExistingUser) },
                    onTipsEnabledChange = { viewModel.setEvent(SettingsContract.Event.DebugSetTipsOverride(it)) },
                    onRefresh = { viewModel.setEvent(SettingsContract.Event.DebugRefreshTipsState) },
                )
            }
        }
        // The snackbar host is a sibling of the scrolling column inside the Box, so it stays at
        // the bottom while the settings scroll.
        SnackbarHost(snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
    }

    if (state.showLanguageDialog) {
        LanguageSelectionDialog(
            selectedLanguageCode = state.selectedLanguageCode,
            onLanguageSelected = { viewModel.setEvent(SettingsContract.Event.SelectLanguage(it)) },
            onDismiss = { viewModel.setEvent(SettingsContract.Event.DismissLanguageDialog) },
        )
    }
    // One dialog serves both steps. If both flags are set, the enjoyment step wins.
    if (state.showEnjoymentDialog || state.showRateUsDialog) {
        // The step is read once per composition, and every handler below uses that same value, so
        // a click acts on the step that was shown.
        val enjoyment = state.showEnjoymentDialog
        AlertDialog(
            onDismissRequest = { viewModel.setEvent(if (enjoyment) SettingsContract.Event.DismissEnjoymentDialog else SettingsContract.Event.DismissRateUsDialog) },
            text = { Text(stringResource(if (enjoyment) Res.string.settings_rate_question else Res.string.settings_rate_app)) },
            confirmButton = {
                TextButton(onClick = {
                    // On desktop the review page from the remote config opens in the browser (a failure to open it is swallowed).
                    if (!enjoyment) state.desktopReviewUrl?.let { runCatching { uriHandler.openUri(it) } }
                    viewModel.setEvent(if (enjoyment) SettingsContract.Event.EnjoymentDialogYes else SettingsContract.Event.RateApp)
                }) {
                    // The confirm button reads OK on the enjoyment step and rate_app on the rating
                    // step.
                    Text(stringResource(if (enjoyment) Res.string.ok else Res.string.settings_rate_app))
                }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.setEvent(if (enjoyment) SettingsContract.Event.EnjoymentDialogNo else SettingsContract.Event.GotProblemRateUsDialog) }) {
                    Text(stringResource(Res.string.settings_rate_problem))
                }
            },
        )
    }
    // Any non-null access result shows the prompt; OK and an outside dismissal both send
    // DismissUpgradePrompt.
    if (state.featureAccessResult != null) {
        AlertDialog(
            onDismissRequest = { viewModel.setEvent(SettingsContract.Event.DismissUpgradePrompt) },
            text = { Text(stringResource(Res.string.settings_upgrade_prompt)) },
            confirmButton = {
                TextButton(onClick = { viewModel.setEvent(SettingsContract.Event.DismissUpgradePrompt) }) { Text(okLabel) }
            },
        )
    }
}

/**
 * Draws the section title outside the card and stacks the section's rows inside one card.
 */
@Composable
private fun SettingsSection(title: StringResource, content: @Composable () -> Unit) {
    Text(
        text = stringResource(title),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(start = 8.dp, top = 16.dp, bottom = 8.dp),
    )
    Card(modifier = Modifier.fillMaxWidth()) { Column { content() } }
}

/**
 * A clickable row; every row ends with a divider, including the last one in a section.
 */
@Composable
private fun SettingsRow(title: String, subtitle: String? = null, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = subtitle?.let { { Text(it) } },
        modifier = Modifier.clickable(onClick = onClick),
    )
    HorizontalDivider()
}

/**
 * The whole row toggles, not just the switch: a row tap passes !checked, the switch passes its new
 * value, and both reach the same handler.
 */
@Composable
private fun SettingsToggle(title: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    ListItem(
        headlineContent = { Text(title) },
        trailingContent = { Switch(checked = checked, onCheckedChange = onCheckedChange) },
        modifier = Modifier.clickable { onCheckedChange(!checked) },
    )
    HorizontalDivider()
}

/** The session-replay consent switch, shown only where replay is available. */
@Composable
private fun UsageDiagnosticsToggle() {
    // The view model lives only while this row is composed. It is disposed when the row is hidden
    // or the screen leaves.
    val viewModel = koinInject<UsageDiagnosticsViewModel>()
    DisposableEffect(viewModel) { onDispose { viewModel.onDispose() } }
    val state by viewModel.uiState.collectAsState()
    SettingsToggle(stringResource(Res.string.settings_usage_diagnostics), state.sharingEnabled) {
        viewModel.setEvent(UsageDiagnosticsContract.Event.ToggleSharing(it))
    }
}

@Composable
private fun MicrophoneRow(state: SettingsContract.State, onSelect: (String?) -> Unit) {
    // The menu's open state is local and resets when the row leaves composition.
    var open by remember { mutableStateOf(false) }
    val default = stringResource(Res.string.settings_microphone_default)
    // The label falls back to the default label when no id is selected or the selected id is no
    // longer among the microphones.
    val selected = state.microphones.firstOrNull { it.id == state.selectedMicrophoneId }?.name ?: default
    Box {
        SettingsRow(stringResource(Res.string.settings_microphone), subtitle = selected) { open = true }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Each item closes the menu before reporting the choice; the first item reports null
            // for the default microphone.
            DropdownMenuItem(text = { Text(default) }, onClick = { open = false; onSelect(null) })
            state.microphones.forEach { source ->
                DropdownMenuItem(text = { Text(source.name) }, onClick = { open = false; onSelect(source.id) })
            }
        }
    }
}

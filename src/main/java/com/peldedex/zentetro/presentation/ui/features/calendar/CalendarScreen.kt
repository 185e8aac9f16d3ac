/*
 * Shows the calendar-connection screen and routes every user action to the view model as a
 * CalendarContract event; the UI itself draws only from the collected uiState. Three effects run
 * beside the UI: one that keeps app shortcuts in step with the calendar state, one that uses the
 * deeplink helper, and one for the OAuth flow. Two alerts and a manage sheet are shown on top,
 * driven by state fields and by the local manageProvider. Until the first load finishes or fails,
 * the Scaffold body shows a spinner; after that it shows CalendarContent.
 */
package com.peldedex.zentetro.presentation.ui.features.calendar

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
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
import androidx.lifecycle.compose.LocalLifecycleOwner
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import com.peldedex.zentetro.analytics.LocalAnalyticsHelper
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.domain.model.calendar.CalendarProvider
import com.peldedex.zentetro.navigation.AppDeeplinkHelper
import com.peldedex.zentetro.navigation.LifecycleEventObserver
import com.peldedex.zentetro.platform.shortcuts.ShortcutsManager
import com.peldedex.zentetro.presentation.ui.component.platform.AlertAction
import com.peldedex.zentetro.presentation.ui.component.platform.AlertActionStyle
import com.peldedex.zentetro.presentation.ui.component.platform.AppCircularProgressIndicator
import com.peldedex.zentetro.presentation.ui.theme.LocalAppTheme
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.calendar_disconnect
import zentetro.composeapp.generated.resources.calendar_disconnect_dialog_message
import zentetro.composeapp.generated.resources.calendar_disconnect_dialog_title
import zentetro.composeapp.generated.resources.calendar_switch_dialog_confirm
import zentetro.composeapp.generated.resources.calendar_switch_dialog_message
import zentetro.composeapp.generated.resources.calendar_switch_dialog_title
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/**
 * A stateless Voyager screen: all state lives in the screen model and in Compose state remembered
 * inside Content.
 */
class CalendarScreen : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.current
        // koinScreenModel ties the view model to this screen's entry in the navigator, so
        // recomposition does not recreate it.
        val viewModel = koinScreenModel<CalendarViewModel>()
        // The State holder is kept as well as the delegated value because the shortcuts effect
        // needs the holder.
        val uiState = viewModel.uiState.collectAsState()
        // Reading state through this delegate subscribes the composition, so any new uiState value
        // recomposes the dialogs, sheet and body.
        val state by uiState
        // Remembered so one host survives recomposition; the Scaffold and the OAuth effect share
        // this same instance.
        val snackbarHostState = remember { SnackbarHostState() }
        val uriHandler = LocalUriHandler.current
        // This scope belongs to the composition and is cancelled when Content leaves it, which
        // ends any work the OAuth effect starts in it.
        val oauthScope = rememberCoroutineScope()
        val analyticsHelper = LocalAnalyticsHelper.current
        // Which connected provider's manage sheet is open (null = closed).
        var manageProvider by remember { mutableStateOf<CalendarProvider?>(null) }

        // Shared by CalendarContent and the manage sheet, so both log the same event name before
        // sending OnConnectClicked. The when has no else branch, so it must cover every
        // CalendarProvider value; a new provider will not compile until a name is added here.
        val onConnect: (CalendarProvider) -> Unit = { provider ->
            val name = when (provider) {
                CalendarProvider.GOOGLE -> "calendar_connect_google"
                CalendarProvider.OUTLOOK -> "calendar_connect_microsoft"
            }
            analyticsHelper.logButtonClicked(name)
            viewModel.setEvent(CalendarContract.Event.OnConnectClicked(provider))
        }

        // Resume: re-fetch the calendar state.
        val lifecycleOwner = LocalLifecycleOwner.current
        // The two trailing callbacks are empty on purpose, so only the first one sends Refresh.
        LifecycleEventObserver(
            lifecycleOwner,
            { viewModel.setEvent(CalendarContract.Event.Refresh) },
            {},
            {},
        )

        // Keeps app shortcuts in step with the load flag and connected calendars.
        val shortcutsManager: ShortcutsManager = koinInject()
        // state.hasLoaded and state.connected are the keys, so the effect restarts, cancelling the
        // previous run, each time either one changes. The closure gets the State holder rather
        // than a snapshot, so it reads the current value when it runs.
        LaunchedEffect(
            state.hasLoaded,
            state.connected,
            CalendarScreenContentClosure4x1(shortcutsManager, uiState),
        )

        // Hands the deeplink helper to a one-shot effect on entry.
        val deeplinkHelper: AppDeeplinkHelper = koinInject()
        // With Unit as the only key, the effect starts once when Content enters composition and is
        // not restarted by recomposition.
        LaunchedEffect(Unit, CalendarScreenContentClosure5x1(deeplinkHelper))

        // OAuth flow: opens links and surfaces messages as a snackbar.
        LaunchedEffect(
            Unit,
            CalendarScreenContentClosure6x1(
                viewModel,
                oauthScope,
                snackbarHostState,
                uriHandler,
                deeplinkHelper,
            ),
        )

        // Switch-provider confirmation.
        state.confirmSwitchTo?.let { target ->
            val current = state.connected.firstOrNull()?.provider
            // If nothing is connected, current is null and the first format argument becomes an
            // empty string. Cancel and dismiss both send OnSwitchDismissed. The alert stays up as
            // long as confirmSwitchTo is non-null, so it only closes once the view model clears
            // that field.
            com.peldedex.zentetro.presentation.ui.component.platform.AppAlert(
                title = stringResource(Res.string.calendar_switch_dialog_title),
                message = stringResource(
                    Res.string.calendar_switch_dialog_message,
                    current?.let { providerName(it) } ?: "",
                    providerName(target),
                ),
                onDismiss = {
                    viewModel.setEvent(CalendarContract.Event.OnSwitchDismissed)
                },
                actions = listOf(
                    AlertAction(
                        label = stringResource(Res.string.cancel),
                        style = AlertActionStyle.Cancel,
                        onClick = {
                            viewModel.setEvent(CalendarContract.Event.OnSwitchDismissed)
                        },
                    ),
                    AlertAction(
                        label = stringResource(Res.string.calendar_switch_dialog_confirm),
                        isPrimary = true,
                        onClick = {
                            analyticsHelper.logButtonClicked("calendar_switch_confirm")
                            viewModel.setEvent(CalendarContract.Event.OnSwitchConfirmed)
                        },
                    ),
                ),
                testTag = "calendar_switch_dialog",
            )
        }

        // Disconnect confirmation, with Cancel and a destructive action.
        state.confirmDisconnect?.let { target ->
            com.peldedex.zentetro.presentation.ui.component.platform.AppAlert(
                title = stringResource(
                    Res.string.calendar_disconnect_dialog_title,
                    providerName(target),
                ),
                message = stringResource(Res.string.calendar_disconnect_dialog_message),
                onDismiss = {
                    viewModel.setEvent(CalendarContract.Event.OnDisconnectDismissed)
                },
                actions = listOf(
                    AlertAction(
                        label = stringResource(Res.string.cancel),
                        style = AlertActionStyle.Cancel,
                        onClick = {
                            viewModel.setEvent(CalendarContract.Event.OnDisconnectDismissed)
                        },
                    ),
                    AlertAction(
                        label = stringResource(Res.string.calendar_disconnect),
                        style = AlertActionStyle.Destructive,
                        onClick = {
                            analyticsHelper.logButtonClicked("calendar_disconnect_confirm")
                            viewModel.setEvent(CalendarContract.Event.OnDisconnectConfirmed)
                        },
                    ),
                ),
                testTag = "calendar_disconnect_dialog",
            )
        }

        // Manage sheet: switching is only offered when exactly one calendar
        // is connected.
        manageProvider?.let { provider ->
            val connected = state.connected.firstOrNull { it.provider == provider }
            // If the chosen provider has dropped out of state.connected, for example after a
            // refresh, no sheet is drawn. manageProvider still holds that provider, so the sheet
            // reappears if the provider comes back.
            if (connected != null) {
                // One connected calendar, say GOOGLE, gives switchTo = GOOGLE.other(). Two
                // connected calendars give null, so the sheet offers no switch.
                val switchTo = if (state.connected.size == 1) connected.provider.other() else null
                // Each callback sets manageProvider to null before acting, so the sheet closes in
                // the same recomposition that sends the event.
                com.peldedex.zentetro.presentation.ui.features.calendar.component.ManageCalendarSheet(
                    calendar = connected,
                    switchTo = switchTo,
                    // Busy while a connect or disconnect is in flight.
                    confirming = state.connectingProvider != null ||
                        state.disconnectingProvider != null,
                    onConnect = { target ->
                        manageProvider = null
                        onConnect(target)
                    },
                    onDisconnect = {
                        manageProvider = null
                        viewModel.setEvent(CalendarContract.Event.OnDisconnectClicked(connected.provider))
                    },
                    onDismiss = { manageProvider = null },
                )
            }
        }

        // The alerts and sheet above are composed outside this ZenteTroTheme call, so anything it
        // provides reaches only the Scaffold tree.
        ZenteTroTheme(LocalAppTheme.current) {
            // Zero contentWindowInsets means the padding passed to the body holds no system-bar
            // insets, only the space taken by the Scaffold's own bars.
            Scaffold(
                topBar = {
                    CalendarTopBar()
                },
                snackbarHost = { SnackbarHost(snackbarHostState) },
                contentWindowInsets = WindowInsets(0, 0, 0, 0)
            ) { padding ->
                Box(modifier = Modifier.fillMaxSize().padding(padding)) {
                    // Spinner until the first load has finished or failed.
                    if (state.isLoading || (!state.hasLoaded && state.error == null)) {
                        // Worked cases: isLoading false, hasLoaded false and error null show the
                        // spinner. A non-null error shows CalendarContent even before any
                        // successful load, so that composable must render the error state.
                        AppCircularProgressIndicator(
                            modifier = Modifier.align(Alignment.Center)
                        )
                    } else {
                        // onOpenBrief and onMeetingClick push the same CalendarNudgeScreen; an
                        // event with id "42" becomes "calevt:42". Only onOpenBrief logs a click.
                        // With no navigator, the safe call makes both a no-op.
                        CalendarContent(
                            state = state,
                            onConnect = onConnect,
                            onManage = { provider ->
                                analyticsHelper.logButtonClicked("calendar_manage")
                                manageProvider = provider
                            },
                            onOpenBrief = { ev ->
                                analyticsHelper.logButtonClicked("calendar_open_brief")
                                navigator?.push(
                                    com.peldedex.zentetro.presentation.ui.features.calendarnudge.CalendarNudgeScreen(
                                        "calevt:" + ev.id
                                    )
                                )
                            },
                            onCheckAgain = {
                                analyticsHelper.logButtonClicked("calendar_check_again")
                                viewModel.setEvent(CalendarContract.Event.Refresh)
                            },
                            onMeetingClick = { ev ->
                                navigator?.push(
                                    com.peldedex.zentetro.presentation.ui.features.calendarnudge.CalendarNudgeScreen(
                                        "calevt:" + ev.id
                                    )
                                )
                            },
                        )
                    }
                }
            }
        }

        // Called at the end of Content on every composition, after the themed Scaffold.
        TrackScreenViewEvent(screenName = "CalendarScreen")
    }
}

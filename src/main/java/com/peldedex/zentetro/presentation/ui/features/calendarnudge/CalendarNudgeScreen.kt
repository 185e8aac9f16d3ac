/*
 * Renders one calendar nudge as a Voyager screen backed by a Koin-provided CalendarNudgeViewModel,
 * whose uiState flow decides which of four views is shown. Two launched effects run
 * CalendarNudgeScreenContentClosure1x1 and CalendarNudgeScreenContentClosure2x1 alongside
 * composition, the second receiving the navigator, the global view model and the snackbar host
 * state. The button lambdas shown here do not change state themselves: each sends a
 * CalendarNudgeContract.Event through setEvent, and the resulting state returns through
 * collectAsState. All content is wrapped in ZenteTroTheme using the app's current dark-theme flag.
 */
package com.peldedex.zentetro.presentation.ui.features.calendarnudge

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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinNavigatorScreenModel
import cafe.adriel.voyager.koin.koinScreenModel
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.presentation.ui.component.platform.AppCircularProgressIndicator
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel
import com.peldedex.zentetro.presentation.ui.theme.LocalAppTheme
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.nudge_load_error_default
import org.jetbrains.compose.resources.stringResource

/**
 * Screen showing the calendar nudge identified by [nudgeId]: a loading indicator,
 * the nudge content, a not-found card or an error card depending on the state.
 */
data class CalendarNudgeScreen(val nudgeId: String) : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalAppNavigator.current
        val viewModel = koinScreenModel<CalendarNudgeViewModel>()
        // Each new uiState value triggers recomposition, which reselects the branch in the when
        // below.
        val state by viewModel.uiState.collectAsState()
        // Remembered so the same host survives recompositions and the one handed to the second
        // effect is the one the Scaffold displays.
        val snackbarHostState = remember { SnackbarHostState() }
        // Null when no navigator is provided, and that null is passed on to the second effect
        // unchanged.
        val globalViewModel = navigator?.koinNavigatorScreenModel<GlobalViewModel>()

        // Keyed on nudgeId, so the effect is cancelled and restarted if this screen is recomposed
        // with a different id; it also receives the screen instance itself.
        LaunchedEffect(nudgeId, CalendarNudgeScreenContentClosure1x1(viewModel, this))

        // The Unit key means this effect starts once when Content enters composition and runs
        // until it leaves.
        LaunchedEffect(Unit, CalendarNudgeScreenContentClosure2x1(viewModel, globalViewModel, navigator, snackbarHostState))

        val isDarkTheme = LocalAppTheme.current
        ZenteTroTheme(darkTheme = isDarkTheme) {
            // Zero contentWindowInsets keeps the Scaffold from adding system-bar space to
            // innerPadding.
            Scaffold(
                topBar = {},
                snackbarHost = { SnackbarHost(snackbarHostState) },
                contentWindowInsets = WindowInsets(0, 0, 0, 0),
            ) { innerPadding ->
                Box(Modifier.fillMaxSize().padding(innerPadding)) {
                    // Branch order sets priority: loading wins over everything, and a present
                    // nudge is shown even if notFound is also true.
                    when {
                        state.isLoading ->
                            AppCircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                        state.nudge != null -> {
                            // Remembered per viewModel so the same lambda instance is passed to
                            // NudgeContent on every recomposition.
                            val onStart = remember(viewModel) {
                                { viewModel.setEvent(CalendarNudgeContract.Event.OnStartRecordingClicked) }
                            }
                            val onDismiss = remember(viewModel) {
                                { viewModel.setEvent(CalendarNudgeContract.Event.OnDismissClicked) }
                            }
                            val onEarlier = remember(viewModel) {
                                { idx: Int -> viewModel.setEvent(CalendarNudgeContract.Event.OnEarlierMeetingClicked(idx)) }
                            }
                            NudgeContent(
                                state = state,
                                onStartRecording = onStart,
                                onDismiss = onDismiss,
                                onSelectEarlierMeeting = onEarlier,
                            )
                        }
                        state.notFound -> {
                            val onDismiss = remember(viewModel) {
                                { viewModel.setEvent(CalendarNudgeContract.Event.OnDismissClicked) }
                            }
                            NotFoundCard(onDismiss = onDismiss)
                        }
                        else -> {
                            // The else branch also covers a state that is not loading, has no
                            // nudge, is not notFound and has a null error; that case shows the
                            // default resource message.
                            val message = state.error ?: stringResource(Res.string.nudge_load_error_default)
                            val onDismiss = remember(viewModel) {
                                { viewModel.setEvent(CalendarNudgeContract.Event.OnDismissClicked) }
                            }
                            ErrorCard(message = message, onDismiss = onDismiss)
                        }
                    }
                }
            }
        }

        // Reports the fixed name "CalendarNudgeScreen", whichever branch is showing.
        TrackScreenViewEvent(screenName = "CalendarNudgeScreen")
    }
}

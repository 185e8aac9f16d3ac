/*
 * Shows the sales account list as a Voyager screen. It takes its view model from Koin and redraws
 * from the collected `uiState`. Query edits, account taps and the create button are sent to the
 * view model as `Event`s through `setEvent`. Two effects run beside the UI: one when the screen
 * enters composition, and one each time its topmost status changes.
 */
package com.peldedex.zentetro.presentation.ui.features.salesaccount

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.presentation.ui.features.salesaccount.SalesAccountListContract.Event
import com.peldedex.zentetro.presentation.ui.theme.LocalAppTheme
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme

class SalesAccountListScreen : Screen {

    @Composable
    override fun Content() {
        val appNavigator = LocalAppNavigator.current
        val viewModel = koinScreenModel<SalesAccountListViewModel>()
        val state by viewModel.uiState.collectAsState()
        // `remember` keeps one host across recompositions, so the effect closure and
        // `SnackbarHost` share the same instance.
        val snackbarHostState = remember { SnackbarHostState() }

        // The `Unit` key means this block starts once per entry into composition and is not
        // restarted by state changes.
        LaunchedEffect(Unit, SalesAccountListScreenContentClosure1x1(viewModel, appNavigator, snackbarHostState))

        // With no navigator this is false. Otherwise it holds only while this exact instance is on
        // top of the stack.
        val isTopmost = appNavigator?.lastItem == this
        // Keyed on `isTopmost`, so the block is cancelled and relaunched each time the value
        // flips, such as when another screen is pushed or popped above it.
        LaunchedEffect(isTopmost, SalesAccountListScreenContentClosure2x1(isTopmost, viewModel))

        ZenteTroTheme(LocalAppTheme.current) {
            Scaffold(
                topBar = { SalesAccountListTopBar() },
                snackbarHost = { SnackbarHost(snackbarHostState) },
                floatingActionButton = {
                    if (state.canCreate) {
                        // The button exists only while `state.canCreate` is true. A tap goes
                        // through the view model instead of navigating here.
                        FloatingActionButton(onClick = { viewModel.setEvent(Event.OnCreateClick) }) {
                            SalesAccountListFabIcon()
                        }
                    }
                },
                contentWindowInsets = WindowInsets(0, 0, 0, 0),
            ) { padding ->
                SalesAccountListContent(
                    state = state,
                    onQueryChange = { viewModel.setEvent(Event.OnQueryChange(it)) },
                    onAccountClick = { viewModel.setEvent(Event.OnAccountClick(it)) },
                    modifier = Modifier.padding(padding),
                )
            }
        }
        // This runs on every composition of `Content`, after the themed UI, with a fixed screen
        // name.
        TrackScreenViewEvent("SalesAccountListScreen")
    }
}

/*
 * Renders the shared-with-me feature as a Voyager screen. It takes a Koin-provided view model,
 * collects its UI state and draws it inside a themed scaffold with a top bar. User events flow
 * back to the view model through a remembered handler, while a launched effect runs a block built
 * from the view model and navigator. A screen-view analytics event is also recorded.
 */
package com.peldedex.zentetro.presentation.ui.features.sharedwithme

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.currentOrThrow

import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.presentation.ui.theme.LocalAppTheme
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme

class SharedWithMeScreen : Screen {
    @Composable
    override fun Content() {
        val viewModel = koinScreenModel<SharedWithMeViewModel>()
        // Delegated reading makes this composable recompose whenever the view model emits a new
        // state.
        val uiState by viewModel.uiState.collectAsState()
        val navigator = LocalAppNavigator.currentOrThrow

        // Only the view model is the key, so a new navigator alone does not restart the block.
        LaunchedEffect(viewModel, SharedWithMeScreenContentClosure1x1(viewModel, navigator))

        ZenteTroTheme(LocalAppTheme.current) {
            Scaffold(
                topBar = { SharedWithMeTopBar() },
                contentWindowInsets = WindowInsets(0, 0, 0, 0),
            ) { paddingValues ->
                SharedWithMeContent(
                    state = uiState,
                    onEvent = remember(viewModel) { SharedWithMeScreenContentClosure2x1x1x1(viewModel) },
                    modifier = Modifier.fillMaxSize().padding(paddingValues),
                )
            }
        }

        TrackScreenViewEvent(screenName = "SharedWithMeScreen")
    }
}

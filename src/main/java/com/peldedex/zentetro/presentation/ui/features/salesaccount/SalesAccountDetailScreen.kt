/*
 * Shows one sales account, looked up by the id the screen was created with, inside a Voyager
 * screen. A view model built by Koin with that id exposes a UI state flow that drives the view: a
 * spinner, the account content, or an error text. Taps on the content become view model events. A
 * one-time effect handler ties the view model to the navigator, the shared global view model and
 * the snackbar host.
 */
package com.peldedex.zentetro.presentation.ui.features.salesaccount

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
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
import zentetro.composeapp.generated.resources.sales_account_not_found
import org.jetbrains.compose.resources.stringResource
import org.koin.core.parameter.parametersOf

/**
 * Data class equality compares accountId, so any instance with the same id on top of the stack
 * counts as this screen for the topmost check below.
 */
data class SalesAccountDetailScreen(val accountId: String) : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalAppNavigator.current
        // The id goes to the view model's Koin definition as its parameter. The model is kept for
        // this screen's lifetime, not rebuilt on each recomposition.
        val vm = koinScreenModel<SalesAccountDetailViewModel> {
            parametersOf(accountId)
        }
        val uiState by vm.uiState.collectAsState()
        // This is null when no navigator is provided. The effect handler then receives null.
        val globalViewModel = navigator?.koinNavigatorScreenModel<GlobalViewModel>()
        val snackbarHostState = remember { SnackbarHostState() }

        // The Unit key starts this once per entry into composition. It is not restarted when
        // uiState changes.
        LaunchedEffect(Unit) {
            launchSalesAccountDetailEffect(
                viewModel = vm,
                navigator = navigator,
                globalViewModel = globalViewModel,
                snackbarHostState = snackbarHostState
            )
        }

        // Reloads when the screen is back on top, so an edit made on the pushed edit screen shows.
        val isTopmost = navigator?.lastItem == this
        // Keyed on the boolean, so it fires on every change to true, including the first
        // composition when the screen starts on top.
        LaunchedEffect(isTopmost) { if (isTopmost) vm.setEvent(SalesAccountDetailContract.Event.Refresh) }

        ZenteTroTheme(LocalAppTheme.current) {
            Scaffold(
                topBar = { SalesAccountDetailTopBar() },
                snackbarHost = { SnackbarHost(snackbarHostState) },
                contentWindowInsets = WindowInsets(0, 0, 0, 0),
            ) { innerPadding ->
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The first match wins: loading hides both the account and the error.
                    when {
                        uiState.isLoading -> AppCircularProgressIndicator(
                            modifier = Modifier.align(Alignment.Center)
                        )
                        // The !! relies on the null check in this branch's condition.
                        uiState.account != null -> SalesAccountDetailContent(
                            uiState = uiState.account!!,
                            onAddRecord = {
                                vm.setEvent(SalesAccountDetailContract.Event.OnRecordClick)
                            },
                            onEditClicked = {
                                vm.setEvent(SalesAccountDetailContract.Event.OnEditClick)
                            }
                        )

                        else -> Text(
                            text = uiState.errorMessage ?: stringResource(Res.string.sales_account_not_found),
                            modifier = Modifier.padding(16.dp),
                            color = MaterialTheme.colorScheme.error
                        )
                    }
                }
            }
        }
        // Called after the theme block, whichever state branch was rendered.
        TrackScreenViewEvent(screenName = "SalesAccountDetailScreen")
    }
}

/*
 * Shows the team hub screen: it gets a screen-scoped view model from Koin, collects its UI state
 * and draws either a spinner or the hub content under a top bar with a back arrow. Every user
 * action is sent to the view model as an OrgHubContract event through setEvent, and the screen
 * keeps no state of its own. Even whether the leave confirmation is shown comes from the view
 * model's state. On entry two effects start, and analytics records the screen view plus the
 * invite-code and leave-confirm clicks.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import com.peldedex.zentetro.analytics.LocalAnalyticsHelper
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.presentation.ui.component.ZenteTroTopAppBar
import com.peldedex.zentetro.presentation.ui.component.platform.AlertAction
import com.peldedex.zentetro.presentation.ui.component.platform.AlertActionStyle
import com.peldedex.zentetro.presentation.ui.component.platform.AppAlert
import com.peldedex.zentetro.presentation.ui.component.platform.AppCircularProgressIndicator
import com.peldedex.zentetro.presentation.ui.theme.LocalAppTheme
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.org_hub_leave_button
import zentetro.composeapp.generated.resources.org_leave_body
import zentetro.composeapp.generated.resources.org_leave_title
import zentetro.composeapp.generated.resources.settings_team_row_team
import org.jetbrains.compose.resources.stringResource

class OrgHubScreen : Screen {
    @Composable
    override fun Content() {
        // koinScreenModel ties the view model to this Voyager screen, so recomposition reuses the
        // same instance and its state is not rebuilt.
        val viewModel: OrgHubViewModel = koinScreenModel()
        // Each new uiState emission recomposes the body below, so the spinner, content and dialog
        // all follow the latest state.
        val uiState by viewModel.uiState.collectAsState()
        val navigator = LocalAppNavigator.current
        val analytics = LocalAnalyticsHelper.current

        // Keyed on Unit, so this block starts once when the screen enters composition and is
        // cancelled when it leaves; it is handed the view model and navigator it needs.
        LaunchedEffect(Unit, OrgHubScreenContentClosure1x1(viewModel, navigator))
        // Back from a team screen (create, join, invite) re-reads the team the view model loaded at init.
        LaunchedEffect(Unit) { viewModel.setEvent(OrgHubContract.Event.Refresh) }

        // The theme comes from the LocalAppTheme composition local, so everything inside follows
        // the current app theme.
        ZenteTroTheme(LocalAppTheme.current) {
            // Zero content insets mean the Scaffold adds no system-bar padding. The top bar's back
            // arrow is the way out on desktop, which has no system back.
            Scaffold(
                topBar = { ZenteTroTopAppBar(hasBackNavigation = true, title = { Text(stringResource(Res.string.settings_team_row_team)) }) },
                contentWindowInsets = WindowInsets(0, 0, 0, 0),
            ) { padding ->
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding),
                ) {
                    // While isLoading is true only the spinner is drawn, so none of the action
                    // callbacks can fire until loading ends.
                    when {
                        uiState.isLoading -> AppCircularProgressIndicator(
                            modifier = Modifier.align(Alignment.Center),
                        )
                        else -> OrgHubContent(
                            state = uiState,
                            onCreateClick = {
                                viewModel.setEvent(OrgHubContract.Event.OnCreateClick)
                            },
                            onInviteClick = {
                                viewModel.setEvent(OrgHubContract.Event.OnInviteClick)
                            },
                            onManageMembersClick = {
                                viewModel.setEvent(OrgHubContract.Event.OnManageMembersClick)
                            },
                            onLeaveClick = {
                                viewModel.setEvent(OrgHubContract.Event.OnLeaveClick)
                            },
                            onEnterInviteCodeClick = {
                                analytics.logButtonClicked("org_hub_enter_invite_code")
                                viewModel.setEvent(OrgHubContract.Event.OnEnterInviteCodeClick)
                            },
                        )
                    }

                    // The dialog is declared after the content in the same Box, so it is drawn on
                    // top of it. Cancel and an outside dismiss both send DismissLeaveDialog, and
                    // only the destructive button sends ConfirmLeave.
                    if (uiState.showLeaveDialog) {
                        AppAlert(
                            title = stringResource(
                                Res.string.org_leave_title,
                                uiState.organization?.name.orEmpty(),
                            ),
                            message = stringResource(Res.string.org_leave_body),
                            actions = listOf(
                                AlertAction(
                                    label = stringResource(Res.string.cancel),
                                    style = AlertActionStyle.Cancel,
                                    onClick = {
                                        viewModel.setEvent(OrgHubContract.Event.DismissLeaveDialog)
                                    },
                                ),
                                AlertAction(
                                    label = stringResource(Res.string.org_hub_leave_button),
                                    style = AlertActionStyle.Destructive,
                                    onClick = {
                                        analytics.logButtonClicked("org_hub_leave_confirm")
                                        viewModel.setEvent(OrgHubContract.Event.ConfirmLeave)
                                    },
                                ),
                            ),
                            onDismiss = {
                                viewModel.setEvent(OrgHubContract.Event.DismissLeaveDialog)
                            },
                            testTag = "org_leave_alert",
                        )
                    }
                }
            }
        }

        // Runs in every composition of this screen; the fixed name is what groups its views in
        // analytics.
        TrackScreenViewEvent(screenName = "OrgHubScreen")
    }
}

/*
 * Shows one organization's members and pending invites from a screen model that Koin builds with
 * this screen's org id. The screen reads the model's UI state and reports every user action back
 * as an event. Removing a member takes two steps: a row's remove callback sends OnRemoveMember,
 * and a confirmation dialog is drawn only while the state holds a pendingRemoveMember. That
 * dialog's confirm sends ConfirmRemoveMember for that same member. Effects such as navigation are
 * collected against the app navigator in their own effect, started on first composition.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel

import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.presentation.ui.component.ZenteTroDialog
import com.peldedex.zentetro.presentation.ui.component.platform.AppCircularProgressIndicator
import com.peldedex.zentetro.presentation.ui.theme.LocalAppTheme
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.org_members_remove
import zentetro.composeapp.generated.resources.org_members_remove_confirm_message
import zentetro.composeapp.generated.resources.org_members_remove_confirm_title

import org.jetbrains.compose.resources.stringResource
import org.koin.core.parameter.parametersOf

data class OrgMembersScreen(
    val orgId: String,
) : Screen {

    @Composable
    override fun Content() {
        // koinScreenModel ties the model's lifetime to this screen, and parametersOf(orgId) hands
        // the id to Koin when it builds the model.
        val viewModel = koinScreenModel<OrgMembersViewModel> { parametersOf(orgId) }
        // The by delegate reads the latest state, so each new state value recomposes this
        // function.
        val state by viewModel.uiState.collectAsState()
        val navigator = LocalAppNavigator.current

        // Keying on Unit starts this collector once per entry into composition, and recomposition
        // does not restart it; it runs until Content leaves composition.
        LaunchedEffect(Unit) { viewModel.observeEffects(navigator) }
        // Back from the invite screen re-reads the members and invites the view model loaded at init.
        LaunchedEffect(Unit) { viewModel.setEvent(OrgMembersContract.Event.Load) }

        ZenteTroTheme(LocalAppTheme.current) {
            Scaffold(
                topBar = { OrgMembersTopBar() },
                floatingActionButton = {
                    if (state.isCurrentUserOwner) {
                        // The invite button exists only for an owner; for anyone else the slot
                        // composes nothing.
                        ExtendedFloatingActionButton(
                            text = { InviteFabText() },
                            icon = { InviteFabIcon() },
                            onClick = { viewModel.setEvent(OrgMembersContract.Event.OnInviteFabClick) },
                        )
                    }
                },
                contentWindowInsets = WindowInsets(0, 0, 0, 0),
            ) { paddingValues ->
                Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
                    // While loading, the spinner takes the place of the whole list, but the
                    // removal dialog below sits outside this branch and can still appear over it.
                    if (state.isLoading) {
                        AppCircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                    } else {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Members section
                            item {
                                MembersSectionHeader()
                            }
                            // The section header is always shown, and an empty member list shows a
                            // placeholder row instead of nothing.
                            if (state.members.isEmpty()) {
                                item { NoMembersPlaceholder() }
                            } else {
                                // Each row captures its own member, so a remove tap names that
                                // row's member. The id keys must be unique, because LazyColumn
                                // rejects duplicate keys.
                                items(state.members, key = { it.id }) { member ->
                                    OrgMemberItem(
                                        member = member,
                                        isCurrentUserOwner = state.isCurrentUserOwner,
                                        currentUserId = state.currentUserId,
                                        onRemove = {
                                            viewModel.setEvent(
                                                OrgMembersContract.Event.OnRemoveMember(
                                                    member,
                                                ),
                                            )
                                        },
                                    )
                                }
                            }

                            // Invites section
                            item {
                                InvitesSectionHeader()
                            }
                            if (state.invites.isEmpty()) {
                                item { NoInvitesPlaceholder() }
                            } else {
                                // Members and invites share one LazyColumn, so their keys share
                                // one namespace, and an invite id must not equal any member id.
                                items(state.invites, key = { it.id }) { invite ->
                                    OrgInviteItem(invite = invite)
                                }
                            }

                            // The footer is always the last item, whether either section is empty
                            // or not.
                            item { ListFooter() }
                        }
                    }

                    // Dismiss and confirm only send events, so the dialog goes away only once the
                    // state no longer holds a member.
                    state.pendingRemoveMember?.let { member ->
                        val dialogTitle = stringResource(Res.string.org_members_remove_confirm_title)
                        val dialogMessage = stringResource(Res.string.org_members_remove_confirm_message)
                        val confirmLabel = stringResource(Res.string.org_members_remove)
                        val cancelLabel = stringResource(Res.string.cancel)
                        ZenteTroDialog(
                            onDismiss = { viewModel.setEvent(OrgMembersContract.Event.DismissRemoveDialog) },
                            onConfirm = { viewModel.setEvent(OrgMembersContract.Event.ConfirmRemoveMember(member)) },
                            title = dialogTitle,
                            message = dialogMessage,
                            positiveButtonText = confirmLabel,
                            negativeButtonText = cancelLabel,
                        )
                    }
                }
            }
        }

        // This sits outside the theme block and passes a fixed name rather than the org id, so
        // every organization reports under the same screen name.
        TrackScreenViewEvent(screenName = "OrgMembersScreen")
    }
}

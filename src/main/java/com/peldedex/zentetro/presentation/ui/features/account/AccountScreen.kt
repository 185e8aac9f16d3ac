/*
 * Builds the account settings screen, whose state comes from an AccountViewModel scoped to this
 * screen and a GlobalViewModel shared through the navigator, both collected as Compose state. User
 * actions never change state directly: they go to the view model as AccountContract events, and
 * the dialogs reappear or vanish only as the view model flips the matching state flags. Rows log a
 * button-click analytics tag before navigating, opening subscription management or sending an
 * event. The team row's title and destination are chosen on each recomposition from the global
 * email flag and the account's team status.
 */
package com.peldedex.zentetro.presentation.ui.features.account

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import com.peldedex.zentetro.presentation.ui.component.ZenteTroTopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinNavigatorScreenModel
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.currentOrThrow
import com.peldedex.zentetro.analytics.LocalAnalyticsHelper
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.platform.subscription.SubscriptionManager
import com.peldedex.zentetro.presentation.ui.component.ZenteTroDialog
import com.peldedex.zentetro.presentation.ui.component.ZenteTroLoadingIndicator
import com.peldedex.zentetro.presentation.ui.component.section.SectionCard
import com.peldedex.zentetro.presentation.ui.component.section.SectionDivider
import com.peldedex.zentetro.presentation.ui.component.section.SectionLabel
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.features.account.component.DeleteAccountDialog
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel
import com.peldedex.zentetro.presentation.ui.features.organization.OrgHubScreen
import com.peldedex.zentetro.presentation.ui.features.organization.OrgInviteScreen
import com.peldedex.zentetro.presentation.ui.features.profile.ProfileScreen
import com.peldedex.zentetro.presentation.ui.theme.LocalAppTheme
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.delete_account
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.manage_subscriptions
import zentetro.composeapp.generated.resources.org_account_row_title
import zentetro.composeapp.generated.resources.settings_team_row_invite
import zentetro.composeapp.generated.resources.settings_team_row_team
import zentetro.composeapp.generated.resources.sign_out
import zentetro.composeapp.generated.resources.sign_out_confirmation_message
import zentetro.composeapp.generated.resources.sign_out_confirmation_title
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/**
 * A Voyager Screen with no constructor arguments, so all of its state lives in the Koin-provided
 * screen models rather than in the screen instance.
 */
class AccountScreen : Screen {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        // koinScreenModel ties this view model to this screen, while the GlobalViewModel below
        // comes from koinNavigatorScreenModel and is therefore the same instance for every screen
        // on this navigator.
        val viewModel = koinScreenModel<AccountViewModel>()
        // currentOrThrow throws if no navigator has been provided to the composition, so this
        // screen must be shown inside the app's navigator.
        val navigator = LocalAppNavigator.currentOrThrow
        val uiState by viewModel.uiState.collectAsState()
        val subscriptionManager = koinInject<SubscriptionManager>()
        val analyticsHelper = LocalAnalyticsHelper.current
        val globalViewModel: GlobalViewModel = navigator.koinNavigatorScreenModel()
        val globalState by globalViewModel.uiState.collectAsState()

        // Keyed only on Unit, this effect starts once when Content enters the composition, is not
        // restarted by recomposition and is cancelled when the screen leaves.
        LaunchedEffect(Unit, AccountScreenContentClosure1x1(viewModel, navigator))

        // Error dialog
        uiState.error?.let { errorState ->
            ZenteTroDialog(
                onDismiss = { viewModel.setEvent(AccountContract.Event.ClearError) },
                onConfirm = { viewModel.setEvent(AccountContract.Event.ClearError) },
                title = stringResource(errorState.title),
                message = stringResource(errorState.message)
            )
        }

        // Sign out confirmation dialog
        if (uiState.showSignOutConfirmation) {
            // The dialog stays on screen while showSignOutConfirmation is true, so closing it
            // relies on the view model clearing that flag after DismissSignOutConfirmation or
            // SignOut; confirming here is the only path that sends SignOut.
            ZenteTroDialog(
                onDismiss = { viewModel.setEvent(AccountContract.Event.DismissSignOutConfirmation) },
                onConfirm = { viewModel.setEvent(AccountContract.Event.SignOut) },
                title = stringResource(Res.string.sign_out_confirmation_title),
                message = stringResource(Res.string.sign_out_confirmation_message),
                positiveButtonText = stringResource(Res.string.sign_out),
                negativeButtonText = stringResource(Res.string.cancel)
            )
        }

        // Delete account confirmation dialog
        if (uiState.showDeleteAccountConfirmation) {
            // Confirm sends ConfirmDeleteAccount rather than deleting, and the counter and loading
            // flag come straight from state, so any multi-step confirmation is tracked by the view
            // model, not the dialog.
            DeleteAccountDialog(
                confirmCounter = uiState.deleteAccountConfirmCounter,
                isLoading = uiState.isLoading,
                onDismiss = { viewModel.setEvent(AccountContract.Event.DismissDeleteAccountConfirmation) },
                onConfirm = { viewModel.setEvent(AccountContract.Event.ConfirmDeleteAccount) }
            )
        }

        // Only the scaffold is wrapped in this theme call; the three dialogs above are composed
        // outside it and use whatever theme encloses the screen.
        ZenteTroTheme(
            darkTheme = LocalAppTheme.current
        ) {
        // With zero content insets, the padding handed to the body comes only from the top bar, so
        // system-bar insets are not added here.
        Scaffold(
            topBar = {
                ZenteTroTopAppBar(hasBackNavigation = true, title = { Text(text = "Account") })
            },
            contentWindowInsets = WindowInsets(0, 0, 0, 0)
        ) { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp)
                    .padding(top = 8.dp, bottom = 16.dp)
            ) {
                // Profile card
                AccountProfileCard(
                    displayName = uiState.displayName,
                    email = uiState.email,
                    avatarUrl = uiState.userAvatarUrl,
                    onClick = {
                        analyticsHelper.logButtonClicked("account_edit_profile")
                        navigator.push(ProfileScreen())
                    }
                )

                Spacer(Modifier.height(20.dp))

                // Account Section
                SectionLabel(text = "ACCOUNT")
                SectionCard {
                    AccountRowItem(
                        icon = AppIcons.creditCard.material,
                        title = stringResource(Res.string.manage_subscriptions),
                        onClick = {
                            analyticsHelper.logButtonClicked("account_manage_subscriptions")
                            subscriptionManager.openSubscriptionManagement()
                        }
                    )
                    // Dividers sit between rows inside one card, so adding or removing a row means
                    // keeping a divider between each neighbouring pair.
                    SectionDivider()
                    // Users who entered an email get the team row derived from their
                    // team status; everyone else keeps the legacy organization row.
                    val teamRow = if (globalState.userEnteredEmail) {
                        teamRowFor(uiState.teamStatus, uiState.shareSheetEnabled)
                    } else {
                        TeamRowTarget.Legacy
                    }
                    // The when must cover every TeamRowTarget case to compile as an expression, so
                    // a new target type forces a title choice here and a destination in the click
                    // handler below.
                    val teamRowTitle = stringResource(
                        when (teamRow) {
                            is TeamRowTarget.Invite -> Res.string.settings_team_row_invite
                            TeamRowTarget.Team -> Res.string.settings_team_row_team
                            TeamRowTarget.Legacy -> Res.string.org_account_row_title
                        }
                    )
                    // teamRow is recomputed on each recomposition and captured by this lambda, so
                    // a click always acts on the target matching the title currently shown.
                    AccountRowItem(
                        icon = AppIcons.team.material,
                        title = teamRowTitle,
                        onClick = {
                            when (teamRow) {
                                is TeamRowTarget.Invite -> {
                                    analyticsHelper.logButtonClicked("account_team_invite")
                                    // The is-check above smart-casts teamRow, giving access to the
                                    // orgId that only the Invite target carries.
                                    navigator.push(OrgInviteScreen(teamRow.orgId))
                                }
                                // Team and Legacy share one analytics tag and one destination;
                                // they differ only in the title resource chosen above.
                                TeamRowTarget.Team, TeamRowTarget.Legacy -> {
                                    analyticsHelper.logButtonClicked("account_organization")
                                    navigator.push(OrgHubScreen())
                                }
                            }
                        }
                    )
                    SectionDivider()
                    // This row only opens the confirmation dialog; it is disabled while isLoading,
                    // so no new confirmation can be started while an operation is in progress.
                    AccountRowItem(
                        icon = AppIcons.logout.material,
                        title = stringResource(Res.string.sign_out),
                        onClick = {
                            analyticsHelper.logButtonClicked("account_sign_out")
                            viewModel.setEvent(AccountContract.Event.ShowSignOutConfirmation)
                        },
                        enabled = !uiState.isLoading
                    )
                }

                Spacer(Modifier.height(14.dp))

                // Danger Zone
                SectionLabel(text = "DANGER ZONE")
                SectionCard {
                    // Like sign out, this only raises a confirmation flag and is disabled during
                    // loading; the error tint marks it as the one destructive action in the
                    // screen.
                    AccountRowItem(
                        icon = AppIcons.personOff.material,
                        title = stringResource(Res.string.delete_account),
                        onClick = {
                            analyticsHelper.logButtonClicked("account_delete_account")
                            viewModel.setEvent(AccountContract.Event.ShowDeleteAccountConfirmation)
                        },
                        enabled = !uiState.isLoading,
                        iconTint = MaterialTheme.colorScheme.error
                    )
                }

                // The spinner follows the same isLoading flag that disables the sign-out and
                // delete rows and is passed to the delete dialog. It sits at the end of the
                // scrolling column, below the danger zone.
                if (uiState.isLoading) {
                    Spacer(Modifier.height(24.dp))
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        ZenteTroLoadingIndicator(modifier = Modifier.size(32.dp))
                    }
                }
            }
        }
        }
        // Composed after the theme and scaffold on every pass of Content, with the screen name
        // given as a fixed string rather than taken from the class.
        TrackScreenViewEvent(screenName = "AccountScreen")
    }
}

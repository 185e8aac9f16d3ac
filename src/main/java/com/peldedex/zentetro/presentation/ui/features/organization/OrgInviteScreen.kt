/*
 * Renders a form for inviting teammates by email, driven entirely by OrgInviteViewModel. Every
 * user action becomes an OrgInviteContract.Event passed to vm.setEvent, and the view redraws from
 * the collected uiState, so the screen keeps no state of its own. An optional team name field, the
 * email chips, a send button and a link to the invite code screen are stacked in a scrolling
 * column. The send button stays disabled and shows a spinner while a submit is running.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import com.peldedex.zentetro.presentation.ui.component.ZenteTroTopAppBar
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
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.clipboard.LocalCopyConfirmationController
import com.peldedex.zentetro.presentation.ui.component.email.EmailChipsField
import com.peldedex.zentetro.presentation.ui.component.platform.AppCircularProgressIndicator
import com.peldedex.zentetro.presentation.ui.theme.LocalAppTheme
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.invite_teammate_body
import zentetro.composeapp.generated.resources.invite_teammate_email_label
import zentetro.composeapp.generated.resources.invite_teammate_send
import zentetro.composeapp.generated.resources.invite_teammate_title
import zentetro.composeapp.generated.resources.org_invite_email_placeholder
import zentetro.composeapp.generated.resources.org_invite_have_code
import zentetro.composeapp.generated.resources.org_invite_team_name_label
import org.jetbrains.compose.resources.stringResource
import org.koin.core.parameter.parametersOf

/**
 * Screen for inviting teammates by email. When a team still has to be
 * created, a team name field is shown above the email chips.
 */
data class OrgInviteScreen(val orgId: String? = null): Screen {
    /**
     * Gets a Voyager screen model from Koin, passing OrgInviteArgs(orgId) as its parameter, so a
     * null orgId reaches the view model as null inside the args.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        val vm = koinScreenModel<OrgInviteViewModel>(parameters = { parametersOf(OrgInviteArgs(orgId)) })
        // The `by` delegate reads the latest value of uiState, and every new emission recomposes
        // the parts of this content that read state.
        val state by vm.uiState.collectAsState()
        // The navigator is nullable, and it is only used through `?.`, so tapping the invite code
        // button does nothing when no navigator is provided.
        val navigator = LocalAppNavigator.current
        val copyConfirmation = LocalCopyConfirmationController.current

        // Keyed on Unit, this effect starts once when Content enters composition and is cancelled
        // when it leaves. The block is built from vm, navigator and copyConfirmation as they stand
        // at first composition. A later change to those values does not restart it.
        LaunchedEffect(Unit, OrgInviteScreenContentClosure1x1(vm, navigator, copyConfirmation))

        ZenteTroTheme(LocalAppTheme.current) {
            // Scaffold contentWindowInsets are zeroed.
            Scaffold(
                topBar = {
                    ZenteTroTopAppBar(hasBackNavigation = true, title = { Text(stringResource(Res.string.invite_teammate_title)) })
                },
                contentWindowInsets = WindowInsets(0, 0, 0, 0),
            ) { inner ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(inner)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 24.dp, vertical = 24.dp),
                ) {
                    // Explanatory body text in the muted onSurfaceVariant colour, shown above the
                    // inputs.
                    Text(
                        text = stringResource(Res.string.invite_teammate_body),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )

                    Spacer(Modifier.height(20.dp))
                    // The team name field is shown only when both conditions hold. For example,
                    // needsTeam = true with teamExists = false shows it, while needsTeam = true
                    // with teamExists = true hides it. Its 8dp spacer is hidden along with it.
                    if (state.needsTeam && !state.teamExists) {
                        // A non-null teamNameError switches the field to error styling and shows
                        // the message under it. A null value shows nothing there.
                        OutlinedTextField(
                            // Masked in session replays.
                            value = state.teamName,
                            onValueChange = { vm.setEvent(OrgInviteContract.Event.OnTeamNameChange(it)) },
                            modifier = Modifier.fillMaxWidth().replayMask(),
                            label = { Text(stringResource(Res.string.org_invite_team_name_label)) },
                            singleLine = true,
                            isError = state.teamNameError != null,
                            supportingText = {
                                state.teamNameError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                            },
                        )
                        Spacer(Modifier.height(8.dp))
                    }

                    // Typing, committing and removing chips are all forwarded as events, and the
                    // field is disabled during a submit so the recipient list cannot change
                    // mid-request.
                    EmailChipsField(
                        chips = state.chips,
                        input = state.input,
                        onInputChange = { vm.setEvent(OrgInviteContract.Event.OnInputChange(it)) },
                        onCommit = { vm.setEvent(OrgInviteContract.Event.OnCommitInput) },
                        onRemove = { vm.setEvent(OrgInviteContract.Event.OnRemoveChip(it)) },
                        label = stringResource(Res.string.invite_teammate_email_label),
                        placeholder = stringResource(Res.string.org_invite_email_placeholder),
                        enabled = !state.isSubmitting,
                        // Errors and non-error notice share a single slot —
                        // errors win when both are set.
                        supportingText = state.errorMessage ?: state.infoMessage,
                        isError = state.errorMessage != null,
                    )

                    Spacer(Modifier.height(24.dp))
                    // The button is enabled only when the view model reports canSubmit and no
                    // submit is running. For example, canSubmit = true with isSubmitting = true
                    // keeps it disabled, which blocks repeated taps from sending twice.
                    Button(
                        onClick = { vm.setEvent(OrgInviteContract.Event.OnSendClick) },
                        enabled = state.canSubmit && !state.isSubmitting,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // While submitting, a spinner replaces the label. The button is disabled
                        // at the same time, so the spinner is drawn on a button that cannot be
                        // pressed.
                        if (state.isSubmitting) {
                            // The onPrimary colour makes the spinner contrast with the button's
                            // primary fill.
                            AppCircularProgressIndicator(
                                modifier = Modifier.height(20.dp),
                                color = MaterialTheme.colorScheme.onPrimary,
                            )
                        } else {
                            Text(stringResource(Res.string.invite_teammate_send))
                        }
                    }

                    // Opens the invite code input screen.
                    TextButton(
                        onClick = { navigator?.push(EnterInviteCodeScreen()) },
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                    ) {
                        // This link stays enabled even during a submit, unlike the email field and
                        // the send button.
                        Text(stringResource(Res.string.org_invite_have_code))
                    }
                }
            }
        }
        // The event name is a fixed string, so renaming the class does not change what is tracked.
        // This call sits outside `ZenteTroTheme`, after the themed content.
        TrackScreenViewEvent("OrgInviteScreen")
    }
}

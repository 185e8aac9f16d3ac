/*
 * Draws the organization hub as one centered, vertically scrolling column, driven only by
 * OrgHubContract.State, and passes every user action out through the callback lambdas. When the
 * state has no organization, it shows a message, a create button and an invite-code row, then
 * stops. Otherwise it shows the organization's name, a subtitle that depends on the role, the
 * member count, invite and member-management buttons for owners only, the same invite-code row, an
 * optional error and a leave button.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.domain.model.organization.OrgRole
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.section.SectionCard
import com.peldedex.zentetro.presentation.ui.features.settings.component.SettingsRowItem

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.org_enter_invite_settings_row_title
import zentetro.composeapp.generated.resources.org_hub_create_title
import zentetro.composeapp.generated.resources.org_hub_invite_manage_members
import zentetro.composeapp.generated.resources.org_hub_invite_title
import zentetro.composeapp.generated.resources.org_hub_leave
import zentetro.composeapp.generated.resources.org_hub_member_subtitle
import zentetro.composeapp.generated.resources.org_hub_members_count
import zentetro.composeapp.generated.resources.org_hub_no_org_message
import zentetro.composeapp.generated.resources.org_hub_owner_subtitle

import org.jetbrains.compose.resources.stringResource

/**
 * Holds no state of its own: the caller supplies the state and all callbacks, and the layout is
 * rebuilt from whatever state it is given.
 */
@Composable
internal fun OrgHubContent(
    state: OrgHubContract.State,
    onCreateClick: () -> Unit,
    onInviteClick: () -> Unit,
    onManageMembersClick: () -> Unit,
    onLeaveClick: () -> Unit,
    onEnterInviteCodeClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Reading the property into a local lets the compiler treat it as non-null after the early
        // return below, so organization.name needs no null handling.
        val organization = state.organization
        if (organization == null) {
            Spacer(modifier = Modifier.height(48.dp))
            Text(
                text = stringResource(Res.string.org_hub_no_org_message),
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(24.dp))
            Button(onClick = onCreateClick, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(Res.string.org_hub_create_title))
            }
            Spacer(modifier = Modifier.height(24.dp))
            SectionCard {
                SettingsRowItem(
                    icon = AppIcons.group.material,
                    title = stringResource(Res.string.org_enter_invite_settings_row_title),
                    onClick = onEnterInviteCodeClick,
                )
            }
            // Leaves only the Column content lambda, so the no-organization layout never reaches
            // the member view below, which reads organization.name.
            return@Column
        }

        Text(
            text = organization.name,
            modifier = Modifier.replayMask(),
            style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.SemiBold),
        )
        Spacer(modifier = Modifier.height(8.dp))

        // An owner gets a fixed subtitle with no arguments. Every other role gets the member
        // subtitle, with the organization name filled into its format string.
        val subtitle = when (state.role) {
            OrgRole.OWNER -> stringResource(Res.string.org_hub_owner_subtitle)
            else -> stringResource(Res.string.org_hub_member_subtitle, organization.name)
        }
        Text(
            text = subtitle,
            modifier = if (state.role == OrgRole.OWNER) Modifier else Modifier.replayMask(),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The count goes in as a format argument. For example, a membersCount of 5 is inserted
        // into the localized members-count string.
        Text(
            text = stringResource(Res.string.org_hub_members_count, state.membersCount),
            style = MaterialTheme.typography.bodyMedium,
        )

        Spacer(modifier = Modifier.height(24.dp))
        // The divider's own 16dp vertical padding adds to the 24dp spacer above it, so the gap
        // over the divider is larger than the one beneath it.
        HorizontalDivider(modifier = Modifier.padding(vertical = 16.dp))

        // Invite and manage-members actions are composed only for OWNER. Other roles go straight
        // from the divider to the invite-code row.
        if (state.role == OrgRole.OWNER) {
            Button(onClick = onInviteClick, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(Res.string.org_hub_invite_title))
            }
            Spacer(modifier = Modifier.height(12.dp))
            OutlinedButton(onClick = onManageMembersClick, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(Res.string.org_hub_invite_manage_members))
            }
        }

        Spacer(modifier = Modifier.height(24.dp))
        // This is the same invite-code row as in the no-organization branch, so both layouts reach
        // onEnterInviteCodeClick.
        SectionCard {
            SettingsRowItem(
                icon = AppIcons.group.material,
                title = stringResource(Res.string.org_enter_invite_settings_row_title),
                onClick = onEnterInviteCodeClick,
            )
        }

        // The spacer sits inside let, so no extra gap appears when errorMessage is null.
        state.errorMessage?.let {
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = it,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
        }

        Spacer(modifier = Modifier.height(8.dp))
        // The button is disabled while isLeaving is true, so repeated taps can't call onLeaveClick
        // again until the state sets the flag back to false.
        TextButton(
            onClick = onLeaveClick,
            enabled = !state.isLeaving,
        ) {
            Text(
                text = stringResource(Res.string.org_hub_leave),
                color = MaterialTheme.colorScheme.error,
            )
        }
    }
}

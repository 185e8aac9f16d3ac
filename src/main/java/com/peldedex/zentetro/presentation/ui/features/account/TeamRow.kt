package com.peldedex.zentetro.presentation.ui.features.account

import com.peldedex.zentetro.domain.model.organization.TeamStatus

/**
 * Routes the Account "Team" row based on the user's current team membership and the feature flag.
 *
 * @param status The observed organization membership state for the signed-in user.
 * @param shareSheetEnabled When `false`, the row always resolves to [TeamRowTarget.Legacy].
 * @return The navigation target the "Team" row should open.
 */
fun teamRowFor(
    status: TeamStatus,
    shareSheetEnabled: Boolean,
): TeamRowTarget {
    // The flag is checked first, so no membership state reaches Invite or Team while it is off.
    if (!shareSheetEnabled) return TeamRowTarget.Legacy
    return teamRowFor(status)
}

/**
 * Routes the Account "Team" row based on the user's current team membership alone.
 *
 * @param status The observed organization membership state for the signed-in user.
 * @return The navigation target the "Team" row should open.
 */
fun teamRowFor(
    status: TeamStatus,
): TeamRowTarget {
    return when (status) {
        // Unknown keeps the legacy row rather than guessing between invite and team.
        TeamStatus.Unknown -> TeamRowTarget.Legacy
        // Without a team there is no organization yet, so the invite opens with a null orgId.
        TeamStatus.NoTeam -> TeamRowTarget.Invite(orgId = null)
        is TeamStatus.SoloTeam ->
            if (status.isOwner) TeamRowTarget.Invite(orgId = status.orgId) else TeamRowTarget.Team
        is TeamStatus.Team -> TeamRowTarget.Team
    }
}

package com.peldedex.zentetro.presentation.ui.features.account

/**
 * Where the Account "Team" row navigates, derived from the user's organization membership.
 */
sealed interface TeamRowTarget {
    /** Owner of a solo team, or no team yet — open invite ([orgId] is null without a team). */
    data class Invite(val orgId: String?) : TeamRowTarget

    /** Member of a solo team, or part of a team — open the team. */
    data object Team : TeamRowTarget

    /** Membership not known, or the team features are switched off — keep the legacy row. */
    data object Legacy : TeamRowTarget
}

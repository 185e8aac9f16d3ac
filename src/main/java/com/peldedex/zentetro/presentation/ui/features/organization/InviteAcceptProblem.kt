/*
 * Lists the outcomes of a failed invite acceptance that the UI can tell apart.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

sealed interface InviteAcceptProblem {
    /**
     * Both team names may be null, and inviteTeamName defaults to null.
     */
    data class AlreadyInTeam(
        val currentTeamName: String?,
        val inviteTeamName: String? = null,
    ) : InviteAcceptProblem

    data object Expired : InviteAcceptProblem

    data object Unavailable : InviteAcceptProblem

    data object Other : InviteAcceptProblem
}

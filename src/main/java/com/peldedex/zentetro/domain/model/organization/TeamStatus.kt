package com.peldedex.zentetro.domain.model.organization

/**
 * High-level status of the current user with respect to teams.
 */
sealed interface TeamStatus {
    /** Not yet resolved. */
    data object Unknown : TeamStatus

    /** User is not a member of any organization. */
    data object NoTeam : TeamStatus

    /**
     * User is in an organization as the only active member, possibly with
     * an invite still pending.
     */
    data class SoloTeam(
        val orgId: String,
        val isOwner: Boolean,
        val pendingInviteEmail: String?,
    ) : TeamStatus

    /**
     * User is in an organization together with other active members.
     */
    data class Team(
        val orgId: String,
        val isOwner: Boolean,
        val otherActiveMembers: Int,
    ) : TeamStatus
}

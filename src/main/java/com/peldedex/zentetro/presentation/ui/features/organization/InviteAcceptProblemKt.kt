/*
 * Turns a failure from accepting an invite into an InviteAcceptProblem. It reads the API error
 * code first and checks the HTTP status only for codes it does not list.
 */
@file:JvmName("InviteAcceptProblemKt")

package com.peldedex.zentetro.presentation.ui.features.organization

import com.peldedex.zentetro.data.remote.organization.OrganizationApiException

fun inviteAcceptProblemOf(error: Throwable): InviteAcceptProblem {
    // Any throwable that is not an OrganizationApiException becomes Other without further checks.
    val api = error as? OrganizationApiException ?: return InviteAcceptProblem.Other
    // The code wins over the status, so invite_expired with status 404 still gives Expired. An
    // unlisted code gives Unavailable with 404 and Other with 500.
    return when (api.code) {
        "membership_exists" ->
            InviteAcceptProblem.AlreadyInTeam(
                currentTeamName = api.currentOrganizationName,
                inviteTeamName = api.inviteOrganizationName,
            )
        "invite_expired" -> InviteAcceptProblem.Expired
        "invite_revoked",
        "invite_already_accepted",
        "invite_not_pending",
        "invite_not_found",
        -> InviteAcceptProblem.Unavailable
        else ->
            if (api.status == 404) {
                InviteAcceptProblem.Unavailable
            } else {
                InviteAcceptProblem.Other
            }
    }
}

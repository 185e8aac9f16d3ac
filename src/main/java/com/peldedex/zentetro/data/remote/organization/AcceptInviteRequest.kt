/*
 * Serializable request body carrying an invite id or code plus a team-switch flag.
 */
package com.peldedex.zentetro.data.remote.organization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class AcceptInviteRequest(
    @SerialName("invite_id") val inviteId: String? = null,
    val code: String? = null,
    @SerialName("switch_team") val switchTeam: Boolean = false,
)

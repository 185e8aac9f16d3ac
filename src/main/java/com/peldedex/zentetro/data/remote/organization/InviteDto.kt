package com.peldedex.zentetro.data.remote.organization

import com.peldedex.zentetro.domain.model.organization.InviteStatus
import com.peldedex.zentetro.domain.model.organization.OrganizationInvite
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire shape of an organisation invite.
 *
 * Organisation id, organisation name and expiry may arrive under either a
 * camelCase or a snake_case key, so each is declared twice and merged in
 * [toDomain], camelCase first. The expiry string is converted with
 * [parseInstant].
 */
@Serializable
data class InviteDto(
    val id: String,
    @SerialName("organizationId")
    val organizationIdCamel: String? = null,
    @SerialName("organization_id")
    val organizationIdSnake: String? = null,
    @SerialName("organizationName")
    val organizationNameCamel: String? = null,
    @SerialName("organization_name")
    val organizationNameSnake: String? = null,
    val email: String,
    val code: String,
    @SerialName("expiresAt")
    val expiresAtCamel: String? = null,
    @SerialName("expires_at")
    val expiresAtSnake: String? = null,
    val status: String
) {
    /**
     * Maps the wire shape to the domain invite. When both spellings are present, camelCase wins
     * and the snake_case value is ignored. Missing organisation id or name becomes an empty string
     * rather than failing. Expiry is passed to parseInstant even when both keys are absent, so it
     * receives null. Status text is interpreted by InviteStatus.fromWire.
     */
    fun toDomain() = OrganizationInvite(
        id = id,
        organizationId = organizationIdCamel ?: organizationIdSnake ?: "",
        // Resolve camelCase then snake_case, falling back to empty.
        organizationName = organizationNameCamel ?: organizationNameSnake ?: "",
        email = email,
        code = code,
        expiresAt = parseInstant(expiresAtCamel ?: expiresAtSnake),
        status = InviteStatus.fromWire(status)
    )
}

package com.peldedex.zentetro.data.remote.organization

import com.peldedex.zentetro.domain.model.organization.MemberStatus
import com.peldedex.zentetro.domain.model.organization.OrganizationMember
import com.peldedex.zentetro.domain.model.organization.OrgRole
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A member of an organization as the org functions return it. */
@Serializable
data class MemberDto(
    val id: String,
    @SerialName("organization_id") val organizationId: String,
    @SerialName("user_id") val userId: String? = null,
    val email: String? = null,
    val role: String,
    val status: String,
    @SerialName("joined_at") val joinedAt: String? = null,
) {
    /**
     * joinedAt stays null when the server sends none, so parseInstant sees only present text. The
     * role and status strings are mapped by fromWire.
     */
    fun toDomain(): OrganizationMember = OrganizationMember(
        id = id,
        organizationId = organizationId,
        userId = userId,
        email = email,
        role = OrgRole.fromWire(role),
        status = MemberStatus.fromWire(status),
        joinedAt = joinedAt?.let(::parseInstant),
    )
}

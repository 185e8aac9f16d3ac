package com.peldedex.zentetro.data.remote.organization

import com.peldedex.zentetro.domain.model.organization.Organization
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** An `organizations` row as the REST select and the org functions return it. */
@Serializable
data class OrgDto(
    val id: String,
    val name: String,
    val slug: String,
    @SerialName("owner_id") val ownerId: String,
    @SerialName("created_at") val createdAt: String? = null,
) {
    /**
     * createdAt is passed even when null, unlike MemberDto.joinedAt, so parseInstant must accept a
     * missing timestamp.
     */
    fun toDomain(): Organization = Organization(
        id = id,
        name = name,
        slug = slug,
        ownerId = ownerId,
        createdAt = parseInstant(createdAt),
    )
}

/** The `{organization}` body of `org-create`. */
@Serializable
data class OrgWrapper(
    val organization: OrgDto,
)

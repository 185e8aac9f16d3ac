/*
 * One organization membership with its role and status; userId, email and joinedAt may each be
 * null.
 */
package com.peldedex.zentetro.domain.model.organization

import kotlin.time.Instant

data class OrganizationMember(
    val id: String,
    val organizationId: String,
    val userId: String?,
    val email: String?,
    val role: OrgRole,
    val status: MemberStatus,
    val joinedAt: Instant?,
)

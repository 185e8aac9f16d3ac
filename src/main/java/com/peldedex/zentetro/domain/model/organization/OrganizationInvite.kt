/*
 * Value record for one invite into an organization, pairing its target email and code with an
 * expiry instant and an InviteStatus.
 */
package com.peldedex.zentetro.domain.model.organization

import kotlin.time.Instant

data class OrganizationInvite(
    val id: String,
    val organizationId: String,
    val organizationName: String,
    val email: String,
    val code: String,
    val expiresAt: Instant,
    val status: InviteStatus,
    /** Whether the invite email was delivered. */
    val emailDelivered: Boolean = true,
)

package com.peldedex.zentetro.data.local.datasource.organization

import com.peldedex.zentetro.domain.model.organization.InviteStatus
import com.peldedex.zentetro.domain.model.organization.MemberStatus
import com.peldedex.zentetro.domain.model.organization.OrgRole
import com.peldedex.zentetro.domain.model.organization.Organization
import com.peldedex.zentetro.domain.model.organization.OrganizationInvite
import com.peldedex.zentetro.domain.model.organization.OrganizationMember
import com.peldedex.zentetro.domain.model.organization.SharedRecordingView
import kotlin.time.Instant

// Cached rows back to the domain; times are stored as epoch milliseconds and the enums by their
// wire names, as OrganizationLocalSource writes them.

internal fun database.Organization.toDomain(): Organization = Organization(
    id = id,
    name = name,
    slug = slug,
    ownerId = ownerId,
    createdAt = Instant.fromEpochMilliseconds(createdAt),
)

/**
 * Role and status are parsed with fromWire, so stored strings must be the wire names. A null
 * joinedAt stays null; the other times are required.
 */
internal fun database.OrganizationMember.toDomain(): OrganizationMember = OrganizationMember(
    id = id,
    organizationId = organizationId,
    userId = userId,
    email = email,
    role = OrgRole.fromWire(role),
    status = MemberStatus.fromWire(status),
    joinedAt = joinedAt?.let { Instant.fromEpochMilliseconds(it) },
)

/**
 * expiresAt is stored as epoch milliseconds, so 1_500 becomes 1.5 seconds after the epoch.
 */
internal fun database.OrganizationInvite.toDomain(): OrganizationInvite = OrganizationInvite(
    id = id,
    organizationId = organizationId,
    organizationName = organizationName,
    email = email,
    code = code,
    expiresAt = Instant.fromEpochMilliseconds(expiresAt),
    status = InviteStatus.fromWire(status),
)

/**
 * A shared recording maps to the lighter SharedRecordingView, not a full recording; sharedAt is in
 * epoch milliseconds.
 */
internal fun database.SharedRecording.toDomain(): SharedRecordingView = SharedRecordingView(
    recordingId = recordingId,
    displayName = displayName,
    transcriptPreview = transcriptPreview,
    sharedByDisplayName = sharedByDisplayName,
    organizationId = organizationId,
    sharedAt = Instant.fromEpochMilliseconds(sharedAt),
)

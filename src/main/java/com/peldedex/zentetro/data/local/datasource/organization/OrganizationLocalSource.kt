package com.peldedex.zentetro.data.local.datasource.organization

import app.cash.sqldelight.coroutines.asFlow
import com.peldedex.zentetro.data.utils.mapToList
import com.peldedex.zentetro.data.utils.mapToOneOrNull
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.organization.InviteStatus
import com.peldedex.zentetro.domain.model.organization.Organization
import com.peldedex.zentetro.domain.model.organization.OrganizationInvite
import com.peldedex.zentetro.domain.model.organization.OrganizationMember
import com.peldedex.zentetro.domain.model.organization.SharedRecordingView
import database.OrganizationInviteQueries
import database.OrganizationMemberQueries
import database.OrganizationQueries
import database.SharedRecordingQueries
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class OrganizationLocalSource(
    private val database: ZenteTroDatabase
) {
    private val orgQueries: OrganizationQueries get() = database.organizationQueries
    private val memberQueries: OrganizationMemberQueries get() = database.organizationMemberQueries
    private val inviteQueries: OrganizationInviteQueries get() = database.organizationInviteQueries
    private val sharedRecordingQueries: SharedRecordingQueries get() = database.sharedRecordingQueries

    // ── Organization ───────────────────────────────────────────────────────

    fun observeMyOrganization(): Flow<Organization?> =
        orgQueries.selectMine()
            .asFlow()
            .mapToOneOrNull(Dispatchers.Default)
            .map { it?.toDomain() }

    /**
     * Inserts or updates this one row and leaves any other organization rows in place.
     * replaceMyOrganization clears the table first.
     */
    fun upsertOrganization(org: Organization) {
        orgQueries.upsert(
            id = org.id,
            name = org.name,
            slug = org.slug,
            ownerId = org.ownerId,
            createdAt = org.createdAt.toEpochMilliseconds()
        )
    }

    /**
     * The clear and the insert run in one transaction. If the insert throws, the delete is rolled
     * back. Observers are also notified after the commit instead of seeing an empty table in
     * between.
     */
    fun replaceMyOrganization(org: Organization) {
        database.transaction {
            orgQueries.deleteAll()
            orgQueries.upsert(
                id = org.id, name = org.name, slug = org.slug,
                ownerId = org.ownerId, createdAt = org.createdAt.toEpochMilliseconds()
            )
        }
    }

    /**
     * Clears only the organizations table. Members, invites and shared recordings remain;
     * deleteAll clears all four tables.
     */
    fun deleteAllOrganizations() {
        orgQueries.deleteAll()
    }

    // ── Members ────────────────────────────────────────────────────────────

    fun observeMembers(orgId: String): Flow<List<OrganizationMember>> =
        memberQueries.selectByOrg(orgId)
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { rows -> rows.map { it.toDomain() } }

    /**
     * A null joinedAt is stored as null rather than converted to milliseconds.
     */
    fun upsertMember(member: OrganizationMember) {
        memberQueries.upsert(
            id = member.id,
            organizationId = member.organizationId,
            userId = member.userId,
            email = member.email,
            role = member.role.toWire(),
            status = member.status.toWire(),
            joinedAt = member.joinedAt?.toEpochMilliseconds()
        )
    }

    /**
     * Removes only the members of the given organization; members cached for other organizations
     * stay.
     */
    fun deleteMembersForOrg(orgId: String) {
        memberQueries.deleteByOrg(orgId)
    }

    // ── Invites ────────────────────────────────────────────────────────────

    fun observePendingInvites(): Flow<List<OrganizationInvite>> =
        inviteQueries.selectPendingForMe()
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { rows -> rows.map { it.toDomain() }.filter { it.status == InviteStatus.PENDING } }

    /**
     * Loads every invite and filters in memory, first by organization id and then by PENDING
     * status after conversion. For example, with rows for orgs A and B where one A invite is
     * accepted, passing A yields only the other A invites.
     */
    fun observePendingInvitesForOrg(orgId: String): Flow<List<OrganizationInvite>> =
        inviteQueries.selectAll()
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { rows -> rows.filter { it.organizationId == orgId }.map { it.toDomain() }
                .filter { it.status == InviteStatus.PENDING } }

    fun upsertInvite(invite: OrganizationInvite) {
        inviteQueries.upsert(
            id = invite.id,
            organizationId = invite.organizationId,
            organizationName = invite.organizationName,
            email = invite.email,
            code = invite.code,
            expiresAt = invite.expiresAt.toEpochMilliseconds(),
            status = invite.status.toWire()
        )
    }

    fun deleteInvite(inviteId: String) {
        inviteQueries.deleteById(inviteId)
    }

    // ── Shared Recordings ──────────────────────────────────────────────────

    fun observeSharedRecordings(): Flow<List<SharedRecordingView>> =
        sharedRecordingQueries.selectAll()
            .asFlow()
            .mapToList(Dispatchers.Default)
            .map { rows -> rows.map { it.toDomain() } }

    fun upsertSharedRecording(view: SharedRecordingView) {
        sharedRecordingQueries.upsert(
            recordingId = view.recordingId,
            organizationId = view.organizationId,
            displayName = view.displayName,
            transcriptPreview = view.transcriptPreview,
            sharedByDisplayName = view.sharedByDisplayName,
            sharedAt = view.sharedAt.toEpochMilliseconds()
        )
    }

    /**
     * Scoped to one organization, while deleteSharedRecording removes a single recording by its id
     * alone.
     */
    fun deleteSharedRecordingsForOrg(orgId: String) {
        sharedRecordingQueries.deleteByOrg(orgId)
    }

    fun deleteSharedRecording(recordingId: String) {
        sharedRecordingQueries.deleteByRecordingId(recordingId)
    }

    /**
     * The four tables are cleared by separate statements outside a transaction. Each table's
     * observers are notified as that table empties, and an exception part way through leaves the
     * remaining tables filled.
     */
    fun deleteAll() {
        orgQueries.deleteAll()
        memberQueries.deleteAll()
        inviteQueries.deleteAll()
        sharedRecordingQueries.deleteAll()
    }
}

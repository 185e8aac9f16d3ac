/*
 * Defines the contract for organization data: Flow-returning observers for reactive reads and
 * suspend calls for one-shot work. Every suspend call except getMyOrganization and refreshAll
 * reports failure through Result. Member listing, inviting, removal, leaving and sharing calls
 * take an orgId string, while shared recordings are named by their local Long id.
 */
package com.peldedex.zentetro.domain.repository.organization

import com.peldedex.zentetro.domain.model.organization.Organization
import com.peldedex.zentetro.domain.model.organization.OrganizationInvite
import com.peldedex.zentetro.domain.model.organization.OrganizationMember
import com.peldedex.zentetro.domain.model.organization.RecordingShare
import com.peldedex.zentetro.domain.model.organization.SharedRecordingView
import kotlinx.coroutines.flow.Flow

/**
 * Source of organizations, members, invites and recording sharing.
 */
interface OrganizationRepository {

    // ---- read ----
    fun observeMyOrganization(): Flow<Organization?>
    fun observeMembers(orgId: String): Flow<List<OrganizationMember>>
    fun observePendingInvitesForOrg(orgId: String): Flow<List<OrganizationInvite>>
    fun observeSharedRecordings(): Flow<List<SharedRecordingView>>

    // ---- org lifecycle ----
    suspend fun getMyOrganization(): Organization?
    suspend fun createOrganization(name: String): Result<Organization>

    // ---- members ----
    suspend fun listMembers(orgId: String): Result<Pair<List<OrganizationMember>, List<OrganizationInvite>>>
    suspend fun inviteMember(orgId: String, email: String): Result<OrganizationInvite>

    // ---- invites ----
    suspend fun listPendingInvitesForMe(): Result<List<OrganizationInvite>>
    /**
     * With inviteId and code both defaulting to null, either one can be passed to pick the invite;
     * switchTeam defaults to false.
     */
    suspend fun acceptInvite(inviteId: String? = null, code: String? = null,
                             switchTeam: Boolean = false): Result<Organization>

    // ---- remove / leave ----
    suspend fun removeMember(orgId: String, userId: String): Result<Unit>
    suspend fun leaveOrganization(orgId: String): Result<Unit>

    // ---- sharing (local recording → org) ----
    suspend fun shareRecording(localRecordingId: Long, orgId: String): Result<RecordingShare>
    suspend fun unshareRecording(localRecordingId: Long, orgId: String): Result<Unit>

    /**
     * Returns neither a value nor a Result, so a failed refresh cannot be seen through this
     * signature.
     */
    suspend fun refreshAll()
}

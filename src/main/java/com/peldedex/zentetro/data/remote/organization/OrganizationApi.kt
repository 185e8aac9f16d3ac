/*
 * Declares the suspend operations for an organization: looking one up for a user, creating it,
 * managing members and invites, and sharing or unsharing local recordings with it.
 */
package com.peldedex.zentetro.data.remote.organization

import com.peldedex.zentetro.domain.model.organization.Organization
import com.peldedex.zentetro.domain.model.organization.OrganizationInvite
import com.peldedex.zentetro.domain.model.organization.OrganizationMember
import com.peldedex.zentetro.domain.model.organization.RecordingShare
import com.peldedex.zentetro.domain.model.organization.SharedRecordingView

interface OrganizationApi {
    suspend fun fetchMyOrganization(userId: String): Organization?

    suspend fun createOrganization(name: String): Organization

    /**
     * The first list holds the members and the second holds the invites, both for the given
     * organization id.
     */
    suspend fun listMembers(orgId: String): Pair<List<OrganizationMember>, List<OrganizationInvite>>

    suspend fun inviteMember(orgId: String, email: String): OrganizationInvite

    suspend fun listPendingInvitesForMe(): List<OrganizationInvite>

    /**
     * Both identifiers are nullable, so a caller may supply either one; the result pairs an
     * organization with a member record.
     */
    suspend fun acceptInvite(
        inviteId: String?,
        code: String?,
        switchTeam: Boolean,
    ): Pair<Organization, OrganizationMember>

    suspend fun removeMember(orgId: String, userId: String)

    suspend fun leaveOrganization(orgId: String)

    suspend fun shareRecording(localRecordingId: Long, orgId: String): RecordingShare

    suspend fun unshareRecording(localRecordingId: Long, orgId: String)

    suspend fun fetchSharedRecordings(): List<SharedRecordingView>
}

/*
 * Keeps a local cache of the signed-in user's organization, members, invites and shared recordings
 * in step with a remote API. Write methods call the api first and then mirror the result into
 * localSource, logging and wrapping any exception in a Result. Observe methods hand back local
 * flows unchanged. refreshAll is the central resync: it reads the user id from the injected
 * lambda, purges local state when there is no user or no organization, and otherwise reloads
 * everything. acceptInvite and leaveOrganization end by calling refreshAll and ignore its outcome.
 */
package com.peldedex.zentetro.data.local.repository.organization

import com.peldedex.zentetro.data.local.datasource.organization.OrganizationLocalSource
import com.peldedex.zentetro.data.remote.organization.OrganizationApi
import com.peldedex.zentetro.data.remote.organization.OrganizationApiException
import com.peldedex.zentetro.domain.model.organization.Organization
import com.peldedex.zentetro.domain.model.organization.OrganizationError
import com.peldedex.zentetro.domain.model.organization.OrganizationInvite
import com.peldedex.zentetro.domain.model.organization.OrganizationMember
import com.peldedex.zentetro.domain.model.organization.RecordingShare
import com.peldedex.zentetro.domain.model.organization.SharedRecordingView
import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository
import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Holds no state of its own; everything it remembers lives in localSource, and the user id is
 * fetched fresh on each call through getCurrentUserId.
 */
class OrganizationRepositoryImpl(
    private val api: OrganizationApi,
    private val localSource: OrganizationLocalSource,
    /** Resolves the currently signed-in user id, or null if signed out. */
    private val getCurrentUserId: suspend () -> String?,
) : OrganizationRepository {

    override suspend fun getMyOrganization(): Organization? =
        // Reads only the local cache.
        try {
            // first() takes the flow's current value as a one-off snapshot. A failed read yields
            // null, which callers cannot tell apart from having no organization.
            localSource.observeMyOrganization().first()
        } catch (e: Exception) {
            Napier.e("getMyOrganization local read failed", e)
            null
        }

    override suspend fun createOrganization(name: String): Result<Organization> = try {
        // The cache is written only after the server call returns, so a network failure leaves the
        // local organization untouched.
        val org = api.createOrganization(name)
        localSource.replaceMyOrganization(org)
        Result.success(org)
    } catch (e: Exception) {
        Napier.e("createOrganization failed", e)
        Result.failure(e)
    }

    override suspend fun listMembers(orgId: String): Result<Pair<List<OrganizationMember>, List<OrganizationInvite>>> = try {
        // The api is called before anything local is deleted, so a failed fetch keeps the old
        // cached members and invites.
        val (members, invites) = api.listMembers(orgId)
        // Members for the org and its pending invites are deleted before the fresh rows are
        // inserted, so rows removed on the server also vanish locally. Only invites that the local
        // source reports as pending are cleared.
        localSource.deleteMembersForOrg(orgId)
        localSource.observePendingInvitesForOrg(orgId).first().forEach { localSource.deleteInvite(it.id) }
        members.forEach { localSource.upsertMember(it) }
        invites.forEach { localSource.upsertInvite(it) }
        Result.success(members to invites)
    } catch (e: Exception) {
        Napier.e("listMembers failed", e)
        Result.failure(e)
    }

    override suspend fun inviteMember(
        orgId: String,
        email: String,
    ): Result<OrganizationInvite> = try {
        val invite = api.inviteMember(orgId, email)
        localSource.upsertInvite(invite)
        Result.success(invite)
    } catch (e: Exception) {
        Napier.e("inviteMember failed", e)
        // API errors become OrganizationError carrying status and code, so callers can branch on
        // them; a null message becomes an empty string. Any other exception is returned unchanged.
        val normalized: Exception = if (e is OrganizationApiException) {
            OrganizationError(
                message = e.message.orEmpty(),
                status = e.status,
                code = e.code,
            )
        } else {
            e
        }
        Result.failure(normalized)
    }

    override suspend fun listPendingInvitesForMe(): Result<List<OrganizationInvite>> = try {
        // Fetched before the local deletes, so a failure here leaves the cached invites as they
        // were.
        val invites = api.listPendingInvitesForMe()
        // Pending invites missing from this response are dropped locally.
        localSource.observePendingInvites().first().forEach { localSource.deleteInvite(it.id) }
        invites.forEach { localSource.upsertInvite(it) }
        Result.success(invites)
    } catch (e: Exception) {
        Napier.e("listPendingInvitesForMe failed", e)
        Result.failure(e)
    }

    override suspend fun acceptInvite(
        inviteId: String?,
        code: String?,
        switchTeam: Boolean,
    ): Result<Organization> = try {
        // The server returns the joined organization and the caller's own membership row as a
        // pair.
        val (org, member) = api.acceptInvite(inviteId, code, switchTeam)
        if (switchTeam) {
            // Switching teams: drop all org-local state from the previous team.
            localSource.deleteAll()
        }
        // Runs after any deleteAll, so the new organization survives the purge.
        localSource.replaceMyOrganization(org)
        localSource.upsertMember(member)
        // The invite has been accepted, so drop its local row.
        inviteId?.let { localSource.deleteInvite(it) }
        // Best-effort post-accept refresh from server:
        runCatching { refreshAll() }
        Result.success(org)
    } catch (e: Exception) {
        Napier.e("acceptInvite failed", e)
        Result.failure(e)
    }

    override suspend fun leaveOrganization(orgId: String): Result<Unit> = try {
        api.leaveOrganization(orgId)
        // Local state is cleared only after the server confirms the leave.
        localSource.deleteAll()
        runCatching { refreshAll() }
        Result.success(Unit)
    } catch (e: Exception) {
        Napier.e("leaveOrganization failed", e)
        Result.failure(e)
    }

    override suspend fun removeMember(orgId: String, userId: String): Result<Unit> = try {
        api.removeMember(orgId, userId)
        // Re-pull the member list to reflect server state. Local row sync
        // is handled by listMembers (delete + reinsert).
        runCatching { listMembers(orgId) }
        Result.success(Unit)
    } catch (e: Exception) {
        Napier.e("removeMember failed", e)
        Result.failure(e)
    }

    override suspend fun shareRecording(
        localRecordingId: Long,
        orgId: String,
    ): Result<RecordingShare> = try {
        val share = api.shareRecording(localRecordingId, orgId)
        // The local cache is not updated here; refreshAll pulls shared recordings.
        Result.success(share)
    } catch (e: Exception) {
        Napier.e("shareRecording failed", e)
        Result.failure(e)
    }

    override suspend fun unshareRecording(localRecordingId: Long, orgId: String): Result<Unit> = try {
        api.unshareRecording(localRecordingId, orgId)
        // Best-effort local cleanup — the row's id format is "${userId}:${localRecordingId}".
        val userId = getCurrentUserId()
        if (userId != null) {
            localSource.deleteSharedRecording("$userId:$localRecordingId")
        }
        Result.success(Unit)
    } catch (e: Exception) {
        Napier.e("unshareRecording failed", e)
        Result.failure(e)
    }

    /**
     * These observe methods read only the local store and never reach the network. They reflect
     * whatever the write methods and refreshAll have stored.
     */
    override fun observeSharedRecordings(): Flow<List<SharedRecordingView>> =
        localSource.observeSharedRecordings()

    override fun observeMyOrganization(): Flow<Organization?> =
        localSource.observeMyOrganization()

    override fun observeMembers(orgId: String): Flow<List<OrganizationMember>> =
        localSource.observeMembers(orgId)

    override fun observePendingInvitesForOrg(orgId: String): Flow<List<OrganizationInvite>> =
        localSource.observePendingInvitesForOrg(orgId)

    /**
     * Pulls the current user's organization, members, pending invites and
     * shared recordings into the local cache. Clears all org-local state
     * when no user is signed in or the user has no organization.
     */
    override suspend fun refreshAll() {
        // The outer catch means refreshAll never throws, so callers cannot learn whether it
        // failed.
        try {
            val userId = getCurrentUserId()
            if (userId == null) {
                // Signed out — defensive purge of any org-local rows.
                Napier.d("refreshAll: no user — clearing all org-local state")
                localSource.deleteAll()
                return
            }
            // The server is the authority on membership; a null organization triggers a full local
            // purge.
            val org = api.fetchMyOrganization(userId)
            if (org == null) {
                // User has no organization.
                Napier.d("refreshAll: caller has no org — clearing all org-local state")
                localSource.deleteAll()
                return
            }
            // Replace local state with the server's view.
            localSource.replaceMyOrganization(org)
            // Pull members + pending invites in one shot.
            runCatching { api.listMembers(org.id) }.onSuccess { (members, invites) ->
                localSource.deleteMembersForOrg(org.id)
                // This repeats the delete-and-reinsert from listMembers inline, without the Result
                // wrapping, and runs only when the member fetch succeeded.
                localSource.observePendingInvitesForOrg(org.id).first().forEach { localSource.deleteInvite(it.id) }
                members.forEach { localSource.upsertMember(it) }
                invites.forEach { localSource.upsertInvite(it) }
            }.onFailure { Napier.w("refreshAll listMembers failed: ${it.message}") }
            // Pull shared recordings.
            runCatching { api.fetchSharedRecordings() }.onSuccess { shares ->
                localSource.deleteSharedRecordingsForOrg(org.id)
                // Shares for this org are cleared and reinserted only on a successful fetch. The
                // two pulls are independent, so a member fetch failure does not stop the shared
                // recordings from refreshing.
                shares.forEach { localSource.upsertSharedRecording(it) }
            }.onFailure { Napier.w("refreshAll fetchSharedRecordings failed: ${it.message}") }
        } catch (e: Exception) {
            // Errors from the user lookup or the organization fetch end here, and whatever local
            // state existed before is kept.
            Napier.e("refreshAll failed", e)
        }
    }
}

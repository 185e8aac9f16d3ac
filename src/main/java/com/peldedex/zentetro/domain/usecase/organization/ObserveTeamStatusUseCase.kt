/*
 * Turns the signed-in user's organization, its members and its pending invites into a single
 * stream of TeamStatus values. The session is read once, and then the repository's organization
 * stream takes over. Each new organization value cancels the previous members-and-invites
 * combination and starts a fresh one for the new id. The private status function decides between
 * Team and SoloTeam from one snapshot of members and invites.
 */
package com.peldedex.zentetro.domain.usecase.organization

import com.peldedex.zentetro.domain.model.organization.MemberStatus
import com.peldedex.zentetro.domain.model.organization.Organization
import com.peldedex.zentetro.domain.model.organization.OrganizationInvite
import com.peldedex.zentetro.domain.model.organization.OrganizationMember
import com.peldedex.zentetro.domain.model.organization.TeamStatus
import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository
import com.peldedex.zentetro.presentation.ui.features.outlook.SessionProvider
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

/**
 * Streams the caller's team situation as a [TeamStatus].
 *
 * Flow:
 *  1. emit(Unknown)
 *  2. signed-out → return
 *  3. observeMyOrganization.flatMapLatest → combine(observeMembers, pendingInvites)
 *        org == null                  → NoTeam
 *        other active members > 0     → Team
 *        else                         → SoloTeam (with the first pending invite's email, if any)
 *  4. .catch { Napier.w; emit(Unknown) }   — rethrows cancellation
 *  5. .distinctUntilChanged()              — drops duplicate emissions
 */
class ObserveTeamStatusUseCase(
    private val repository: OrganizationRepository,
    private val sessionProvider: SessionProvider,
) {
    @OptIn(ExperimentalCoroutinesApi::class)
    operator fun invoke(): Flow<TeamStatus> = flow<TeamStatus> {
        // This is emitted before the session check, so collectors get a first value even when
        // nobody is signed in; in that case the flow completes after this single emission.
        emit(TeamStatus.Unknown)
        // The user id is read once per collection, so a later sign-in or sign-out is not seen
        // until the flow is collected again.
        val me = sessionProvider.current()?.userId ?: return@flow
        emitAll(
            repository.observeMyOrganization()
                .flatMapLatest { org ->
                    if (org == null) flowOf(TeamStatus.NoTeam)
                    else combine(
                        repository.observeMembers(org.id),
                        repository.observePendingInvitesForOrg(org.id),
                    ) { members, invites -> status(org, members, invites, me) }
                }
        )
    }
        .catch { e ->
            if (e is CancellationException) throw e
            Napier.w("ObserveTeamStatusUseCase failed: ${e.message}")
            // After catch runs, the upstream has ended, so Unknown becomes the final value and no
            // further updates arrive until the flow is collected again.
            emit(TeamStatus.Unknown)
        }
        .distinctUntilChanged()

    private fun status(
        org: Organization,
        members: List<OrganizationMember>,
        invites: List<OrganizationInvite>,
        me: String,
    ): TeamStatus {
        val isOwner = org.ownerId == me
        val otherActive = members.count { it.status == MemberStatus.ACTIVE && it.userId != me }
        // SoloTeam carries the first invite's email, or null when the invite list is empty;
        // isOwner is reported in both branches.
        return if (otherActive > 0) TeamStatus.Team(org.id, isOwner, otherActive)
        else TeamStatus.SoloTeam(org.id, isOwner, invites.firstOrNull()?.email)
    }
}

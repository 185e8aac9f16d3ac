/*
 * Maps each list of database invite rows from source to domain invites, then emits only the
 * invites that belong to orgId and have PENDING status.
 */
package com.peldedex.zentetro.data.local.datasource.organization

import com.peldedex.zentetro.domain.model.organization.InviteStatus
import com.peldedex.zentetro.domain.model.organization.OrganizationInvite
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObservePendingInvitesForOrgFlow(
    private val source: Flow<List<database.OrganizationInvite>>,
    private val orgId: String,
) : Flow<List<OrganizationInvite>> {
    override suspend fun collect(collector: FlowCollector<List<OrganizationInvite>>) {
        source.collect { rows ->
            val invites = rows.map { it.toDomain() }
            // Rows are filtered after mapping, so every row is converted. For example, with orgId
            // A, invites for A (PENDING), A (another status) and B (PENDING) emit one invite. When
            // nothing matches, an empty list is still emitted.
            collector.emit(invites.filter { it.organizationId == orgId && it.status == InviteStatus.PENDING })
        }
    }
}

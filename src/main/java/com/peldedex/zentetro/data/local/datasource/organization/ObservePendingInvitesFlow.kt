package com.peldedex.zentetro.data.local.datasource.organization

import com.peldedex.zentetro.domain.model.organization.OrganizationInvite
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObservePendingInvitesFlow(
    private val source: Flow<List<database.OrganizationInvite>>,
) : Flow<List<OrganizationInvite>> {
    override suspend fun collect(collector: FlowCollector<List<OrganizationInvite>>) {
        // Each upstream list gives exactly one downstream emission of the same size and order, and
        // no rows are filtered out here.
        source.collect { rows -> collector.emit(rows.map { it.toDomain() }) }
    }
}

package com.peldedex.zentetro.data.local.repository.share

import com.peldedex.zentetro.domain.model.share.SharedWithMeNote
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// OVERVIEW:
// Flow wrapper that delegates collection through the row collector.

// Map row flow into domain rows.
internal class SharedWithMeObserveFlow(
	private val upstream: Flow<Any?>,
) : Flow<List<SharedWithMeNote>> {

	override suspend fun collect(collector: FlowCollector<List<SharedWithMeNote>>) {
		// Each collect call starts a fresh upstream collection wrapped in a new mapping collector.
		upstream.collect(SharedWithMeRowsCollector<Any?>(collector))
	}
}

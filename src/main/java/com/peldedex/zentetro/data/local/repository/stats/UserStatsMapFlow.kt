/*
 * Wraps a flow of nullable cache rows as a flow of domain stats; nothing runs until collected, and
 * each collect call subscribes to the source again.
 */
package com.peldedex.zentetro.data.local.repository.stats

import com.peldedex.zentetro.domain.model.user.UserStatsData

import database.UserStatsCache

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UserStatsMapFlow(
    private val flow: Flow<UserStatsCache?>,
) : Flow<UserStatsData> {
    override suspend fun collect(collector: FlowCollector<UserStatsData>) {
        flow.collect(UserStatsMapCollector(collector))
    }
}

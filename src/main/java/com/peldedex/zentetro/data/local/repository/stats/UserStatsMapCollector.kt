/*
 * Adapts a collector of domain stats so it can take nullable cache rows, converting each row
 * before passing it on.
 */
package com.peldedex.zentetro.data.local.repository.stats

import com.peldedex.zentetro.domain.model.user.UserStatsData

import database.UserStatsCache

import kotlinx.coroutines.flow.FlowCollector

internal class UserStatsMapCollector(
    private val collector: FlowCollector<UserStatsData>,
) : FlowCollector<UserStatsCache?> {
    /**
     * Emits exactly one domain value for every incoming row, nulls included.
     */
    override suspend fun emit(value: UserStatsCache?) {
        // A missing cache row falls back to all-default stats.
        val userStatsData = value?.toUserStatsData() ?: UserStatsData()
        collector.emit(userStatsData)
    }
}

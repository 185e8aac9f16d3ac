/*
 * Publishes nullable plan limits as a StateFlow; refresh suspends, refreshInBackground does not,
 * and current is non-null.
 */
package com.peldedex.zentetro.domain.repository.remote

import com.peldedex.zentetro.domain.model.usage.PlanLimits
import kotlinx.coroutines.flow.StateFlow

interface PlanLimitsRepository {
    val limits: StateFlow<PlanLimits?>

    fun refreshInBackground()
    suspend fun refresh()
    fun current(): PlanLimits
}

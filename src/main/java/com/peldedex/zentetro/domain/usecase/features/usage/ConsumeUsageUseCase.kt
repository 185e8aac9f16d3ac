/*
 * Records consumption against a usage counter: the pair gives the counter type and the amount, and
 * the repository's updated counter state is returned.
 */
package com.peldedex.zentetro.domain.usecase.features.usage

import com.peldedex.zentetro.domain.model.usage.UsageCounterState
import com.peldedex.zentetro.domain.model.usage.UsageCounterType
import com.peldedex.zentetro.domain.repository.local.usage.UsageRepository
import com.peldedex.zentetro.domain.usecase.base.BaseUseCase

import kotlinx.coroutines.CoroutineDispatcher

class ConsumeUsageUseCase(
    private val usageRepository: UsageRepository,
    dispatcher: CoroutineDispatcher,
) : BaseUseCase<Pair<UsageCounterType, Double>, UsageCounterState>(dispatcher) {

    /**
     * getOrThrow turns a failed repository result into a thrown exception instead of returning a
     * failure value.
     */
    override suspend fun block(param: Pair<UsageCounterType, Double>): UsageCounterState =
        usageRepository.consumeUsage(
            type = param.first,
            amount = param.second,
        ).getOrThrow()
}

/*
 * Passes the repository's include-timestamp flow straight through with no mapping, so each value
 * the settings store emits reaches the collector unchanged.
 */
package com.peldedex.zentetro.domain.usecase.features.main

import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.usecase.base.BaseUseCaseFlow
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow

class GetIncludeTimestampUseCase(
    private val settingsRepository: SettingsRepository,
    dispatcher: CoroutineDispatcher
) : BaseUseCaseFlow<Unit, Boolean>(dispatcher = dispatcher) {
    override suspend fun build(param: Unit): Flow<Boolean> {
        return settingsRepository.getIncludeTimestamp()
    }
}

/*
 * Turns the stored theme code into a nullable dark-mode flag, emitting one mapped value for each
 * value the repository's flow emits.
 */
package com.peldedex.zentetro.domain.usecase.features.main

import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.usecase.base.BaseUseCaseFlow
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GetAppThemeUseCase(
    private val settingsRepository: SettingsRepository,
    dispatcher: CoroutineDispatcher
) : BaseUseCaseFlow<Unit, Boolean?>(dispatcher = dispatcher) {

    override suspend fun build(param: Unit): Flow<Boolean?> {
        // Any stored code other than 0 or 1, for example 2, maps to null, so unknown codes fall
        // back to following the system theme.
        return settingsRepository.getAppTheme().map { theme ->
            when (theme) {
                0 -> false // Light mode
                1 -> true  // Dark mode
                else -> null // Follow system
            }
        }
    }

}

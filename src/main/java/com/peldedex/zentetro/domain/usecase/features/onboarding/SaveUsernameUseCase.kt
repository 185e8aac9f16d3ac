/*
 * Saves a username through the settings repository, passing the given dispatcher to BaseUseCase.
 */
package com.peldedex.zentetro.domain.usecase.features.onboarding

import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.usecase.base.BaseUseCase

import kotlinx.coroutines.CoroutineDispatcher

//用户名保存 UseCase
class SaveUsernameUseCase(
    private val settingsRepository: SettingsRepository,
    dispatcher: CoroutineDispatcher
) : BaseUseCase<String, Unit>(dispatcher) {

    override suspend fun block(param: String) {
        // Trimming drops leading and trailing whitespace, so "  abc " is stored as "abc".
        settingsRepository.saveUsername(param.trim())
    }
}

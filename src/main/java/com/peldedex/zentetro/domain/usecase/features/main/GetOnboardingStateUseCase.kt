/*
 * Maps the stored username flow to an onboarding flag that is true once a non-empty username
 * exists.
 */
package com.peldedex.zentetro.domain.usecase.features.main

import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.usecase.base.BaseUseCaseFlow
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GetOnboardingStateUseCase(
    private val settingsRepository: SettingsRepository,
    dispatcher: CoroutineDispatcher,
) : BaseUseCaseFlow<Unit, Boolean>(dispatcher) {
    override suspend fun build(param: Unit): Flow<Boolean> {
        return settingsRepository.getUsername().map { username ->
            Napier.d("Username: $username")
            // Null and empty usernames both count as not onboarded, and each username emission
            // yields one Boolean.
            !username.isNullOrEmpty()
        }
    }
}

/*
 * Koin factory that builds the user preferences repository from a settings instance resolved by
 * type from the given scope, ignoring any supplied parameters.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CommonModuleRepositoryModuleLambdaInlinedSingleOfDefaultClosure0x3 : (Scope, ParametersHolder) -> UserPreferencesRepository {
        override fun invoke(scope: Scope, params: ParametersHolder): UserPreferencesRepository {
            return UserPreferencesRepository(
                settings = scope.get()
            )
        }
}

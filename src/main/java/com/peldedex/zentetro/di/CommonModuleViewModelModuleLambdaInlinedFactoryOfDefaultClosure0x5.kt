/*
 * Builds a UserStatsViewModel from the single UserStatsRepository found in the Koin scope and
 * returns it as Any. If the repository is not defined, get() throws.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.domain.repository.local.stats.UserStatsRepository
import com.peldedex.zentetro.presentation.ui.features.stats.UserStatsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CommonModuleViewModelModuleLambdaInlinedFactoryOfDefaultClosure0x5 : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        val userStatsRepository: UserStatsRepository = scope.get()

        // This is the only argument, passed by name.
        return UserStatsViewModel(
            userStatsRepository = userStatsRepository
        )
    }
}

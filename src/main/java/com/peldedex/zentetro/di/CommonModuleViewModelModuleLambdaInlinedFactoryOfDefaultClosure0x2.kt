/*
 * Creates an AccountViewModel by resolving its four dependencies from the given Koin scope and
 * passing them by name to the constructor, returning it as Any.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.usecase.features.onboarding.SaveUsernameUseCase
import com.peldedex.zentetro.domain.usecase.organization.ObserveTeamStatusUseCase
import com.peldedex.zentetro.presentation.ui.features.account.AccountViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CommonModuleViewModelModuleLambdaInlinedFactoryOfDefaultClosure0x2 : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        // The requested types come from the val declarations. All four are fetched before the
        // constructor runs, so a missing definition throws from get() and the constructor is never
        // reached.
        val saveUsernameUseCase: SaveUsernameUseCase = scope.get()
        val accountRepository: AccountRepository = scope.get()
        val observeTeamStatusUseCase: ObserveTeamStatusUseCase = scope.get()
        val featureFlagsProvider: NoteFeatureFlagsProvider = scope.get()

        // featureFlagsProvider is passed as noteFeatureFlagsProvider.
        return AccountViewModel(
            saveUsernameUseCase = saveUsernameUseCase,
            accountRepository = accountRepository,
            observeTeamStatusUseCase = observeTeamStatusUseCase,
            noteFeatureFlagsProvider = featureFlagsProvider
        )
    }
}

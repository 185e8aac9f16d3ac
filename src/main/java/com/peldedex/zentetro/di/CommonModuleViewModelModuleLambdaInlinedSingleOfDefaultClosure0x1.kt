/*
 * Creates a GlobalViewModel from three dependencies resolved out of the Koin scope: the account
 * repository, the username-saving use case and the user preferences repository.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.usecase.features.onboarding.SaveUsernameUseCase
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CommonModuleViewModelModuleLambdaInlinedSingleOfDefaultClosure0x1 : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        val accountRepository: AccountRepository = scope.get()
        val saveUsernameUseCase: SaveUsernameUseCase = scope.get()
        // UserPreferencesRepository is imported from the data layer rather than a domain
        // repository package, so the scope must hold a definition for that exact type.
        val userPreferencesRepository: UserPreferencesRepository = scope.get()

        return GlobalViewModel(
            accountRepository = accountRepository,
            saveUsernameUseCase = saveUsernameUseCase,
            userPreferencesRepository = userPreferencesRepository
        )
    }
}

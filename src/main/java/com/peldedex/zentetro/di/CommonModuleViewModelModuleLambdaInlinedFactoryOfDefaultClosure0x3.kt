/*
 * Produces a ProfileViewModel from a Koin scope, resolving the account, profile, username-saving
 * and analytics dependencies and handing them to the constructor by name.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.repository.local.profile.UserProfileRepository
import com.peldedex.zentetro.domain.usecase.features.onboarding.SaveUsernameUseCase
import com.peldedex.zentetro.presentation.ui.features.profile.ProfileViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CommonModuleViewModelModuleLambdaInlinedFactoryOfDefaultClosure0x3 : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        val accountRepository: AccountRepository = scope.get()
        val userProfileRepository: UserProfileRepository = scope.get()
        val saveUsernameUseCase: SaveUsernameUseCase = scope.get()
        // This requests AnalyticsHelper, a different type from the UnifiedAnalyticsHelper that the
        // RegisterViewModel factory resolves, so the scope needs a definition for each.
        val analyticsHelper: AnalyticsHelper = scope.get()

        // userProfileRepository goes to the profileRepository parameter.
        return ProfileViewModel(
            accountRepository = accountRepository,
            profileRepository = userProfileRepository,
            saveUsernameUseCase = saveUsernameUseCase,
            analyticsHelper = analyticsHelper
        )
    }
}

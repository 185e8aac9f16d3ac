/*
 * Builds a RegisterViewModel from a Koin scope: invoke resolves six collaborators and passes them
 * to the constructor by name. Because the class is a (Scope, ParametersHolder) -> Any function, it
 * returns the view model typed as Any, so callers must cast it.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.repository.local.insight.InsightRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.usecase.features.onboarding.SaveUsernameUseCase
import com.peldedex.zentetro.navigation.AppDeeplinkHelper
import com.peldedex.zentetro.presentation.ui.features.onboarding.RegisterViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CommonModuleViewModelModuleLambdaInlinedFactoryOfDefaultClosure0x1 : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        // get() takes the requested type from the declared val type, so editing an annotation
        // changes which definition is looked up. If any definition is missing, Koin throws and no
        // view model is built.
        val saveUsernameUseCase: SaveUsernameUseCase = scope.get()
        val accountRepository: AccountRepository = scope.get()
        val analyticsHelper: UnifiedAnalyticsHelper = scope.get()
        val appDeeplinkHelper: AppDeeplinkHelper = scope.get()
        val recordRepository: com.peldedex.zentetro.domain.repository.local.record.RecordRepository =
            scope.get()
        val insightRepository: com.peldedex.zentetro.domain.repository.local.insight.InsightRepository =
            scope.get()

        // Named arguments keep this call independent of the constructor's parameter order. The
        // analyticsHelper value is passed as unifiedAnalyticsHelper.
        return RegisterViewModel(
            saveUsernameUseCase = saveUsernameUseCase,
            accountRepository = accountRepository,
            unifiedAnalyticsHelper = analyticsHelper,
            appDeeplinkHelper = appDeeplinkHelper,
            recordRepository = recordRepository,
            insightRepository = insightRepository
        )
    }
}

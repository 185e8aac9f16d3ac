/*
 * Assembles a PaywallViewModel from seven dependencies resolved from a Koin scope: billing, remote
 * config, two analytics helpers, user preferences, usage and plan limits. Every dependency is
 * fetched before the constructor runs, so a single missing definition stops creation with an
 * exception from get().
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.AppsflyerAnalyticsHelper
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.domain.repository.local.usage.UsageRepository
import com.peldedex.zentetro.domain.repository.remote.PlanLimitsRepository
import com.peldedex.zentetro.domain.usecase.features.main.GetAppRemoteConfigUseCase
import com.peldedex.zentetro.presentation.ui.features.paywall.PaywallViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CommonModuleViewModelModuleLambdaInlinedSingleOfDefaultClosure0x2 : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        val billingRepository: IBillingRepository = scope.get()
        val useCase: GetAppRemoteConfigUseCase = scope.get()
        val analyticsHelper: AnalyticsHelper = scope.get()
        // AnalyticsHelper and AppsflyerAnalyticsHelper are resolved separately, so each type needs
        // its own definition. AnalyticsHelper is the same type that the ProfileViewModel factory
        // requests.
        val appsflyerAnalyticsHelper: AppsflyerAnalyticsHelper = scope.get()
        val userPreferencesRepository: UserPreferencesRepository = scope.get()
        val usageRepository: UsageRepository = scope.get()
        val planLimitsRepository: PlanLimitsRepository = scope.get()

        // useCase holds the GetAppRemoteConfigUseCase and is passed as getAppRemoteConfigUseCase.
        return PaywallViewModel(
            billingRepository = billingRepository,
            getAppRemoteConfigUseCase = useCase,
            analyticsHelper = analyticsHelper,
            appsflyerAnalyticsHelper = appsflyerAnalyticsHelper,
            userPreferencesRepository = userPreferencesRepository,
            usageRepository = usageRepository,
            planLimitsRepository = planLimitsRepository
        )
    }
}

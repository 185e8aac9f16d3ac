/*
 * Produces an AppsflyerAnalyticsHelper on demand by resolving it through Koin. It passes along the
 * stored qualifier and optional parameter factory on every invocation, so repeated calls follow
 * whatever the Koin definition returns.
 */
package com.peldedex.zentetro.analytics

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
internal class UnifiedAnalyticsHelperSpecialInlinedInjectDefaultClosure2(
    private val koinComponent: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<AppsflyerAnalyticsHelper?> {
    override fun invoke(): AppsflyerAnalyticsHelper? {
        // The scope chosen depends on the component's runtime type. KoinScopeComponent instances
        // look in their own scope, and plain components fall back to the root scope.
        return if (koinComponent is KoinScopeComponent) {
            koinComponent.scope.get<AppsflyerAnalyticsHelper>(
                AppsflyerAnalyticsHelper::class, qualifier, parameters
            )
        } else {
            koinComponent.getKoin().scopeRegistry.rootScope.get<AppsflyerAnalyticsHelper>(
                AppsflyerAnalyticsHelper::class, qualifier, parameters
            )
        }
    }
}

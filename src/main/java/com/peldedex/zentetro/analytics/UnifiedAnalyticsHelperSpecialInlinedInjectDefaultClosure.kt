/*
 * Resolves an AnalyticsHelper from Koin each time it is invoked, so a zero-argument producer can
 * stand in for a direct lookup. It forwards the qualifier and parameter factory it was built with
 * unchanged.
 */
package com.peldedex.zentetro.analytics

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
internal class UnifiedAnalyticsHelperSpecialInlinedInjectDefaultClosure(
    private val koinComponent: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<AnalyticsHelper?> {
    override fun invoke(): AnalyticsHelper? {
        // A scope-aware component resolves from its own scope, so scoped definitions are seen. Any
        // other component uses Koin's root scope.
        return if (koinComponent is KoinScopeComponent) {
            koinComponent.scope.get<AnalyticsHelper>(
                AnalyticsHelper::class, qualifier, parameters
            )
        } else {
            koinComponent.getKoin().scopeRegistry.rootScope.get<AnalyticsHelper>(
                AnalyticsHelper::class, qualifier, parameters
            )
        }
    }
}

/*
 * Koin factory that builds the chat message repository by resolving all ten of its dependencies
 * from the scope, ignoring any passed parameters.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.data.local.repository.ChatMessageRepository

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CommonModuleRepositoryModuleLambdaInlinedSingleOfDefaultClosure0x2 : (Scope, ParametersHolder) -> ChatMessageRepository {
    override fun invoke(scope: Scope, params: ParametersHolder): ChatMessageRepository {
        // Each scope get resolves by the inferred constructor parameter type, and a missing
        // definition throws at creation time.
        return ChatMessageRepository(
            chatProxyClient = scope.get(),
            askFeatureFlags = scope.get(),
            userPreferencesRepository = scope.get(),
            coinRepository = scope.get(),
            analyticsHelper = scope.get(),
            billingRepository = scope.get(),
            userStatsApi = scope.get(),
            coroutineDispatcher = scope.get(),
            getUserIdUseCase = scope.get(),
            database = scope.get()
        )
    }
}

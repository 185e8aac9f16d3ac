/*
 * Koin factory for the chat repository that ignores the passed parameters and resolves both
 * constructor dependencies from the scope.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.data.local.repository.ChatRepository

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CommonModuleRepositoryModuleLambdaInlinedSingleOfDefaultClosure0x1 : (Scope, ParametersHolder) -> ChatRepository {
    /**
     * Each get call resolves by the inferred parameter type.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ChatRepository = ChatRepository(
            defaultDispatcher = scope.get(),
            zenteTroDatabase = scope.get(),
        )

}

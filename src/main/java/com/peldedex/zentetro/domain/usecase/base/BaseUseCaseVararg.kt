package com.peldedex.zentetro.domain.usecase.base

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Base use case with vararg parameters 
 */
abstract class BaseUseCaseVararg<OUT>(
    private val dispatcher: CoroutineDispatcher
) {
    /**
     * Performs the actual work with the given parameters
     */
    abstract suspend fun block(vararg params: Any?): OUT
    
    /**
     * Runs block() on the dispatcher and wraps its outcome in a Result
     */
    suspend operator fun invoke(vararg params: Any?): Result<OUT> = withContext(dispatcher) {
        try {
            // The spread operator passes each caller argument through to block as its own element.
            Result.success(block(*params))
        } catch (e: Exception) {
            // Only Exception is caught, so Errors still propagate. CancellationException is caught
            // too and returned as a failure.
            Result.failure(e)
        }
    }
}

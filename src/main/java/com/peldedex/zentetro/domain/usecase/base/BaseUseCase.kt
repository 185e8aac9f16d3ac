package com.peldedex.zentetro.domain.usecase.base

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Runs [block] on the given dispatcher and wraps its outcome, or any exception, in a [Result].
 */
abstract class BaseUseCase<in IN, out OUT>(
    private val dispatcher: CoroutineDispatcher
) {

    suspend operator fun invoke(param: IN): Result<OUT> {
        // Both block and the Result wrapping run on the injected dispatcher.
        return withContext(dispatcher) {
            try {
                Result.success(block(param))
            } catch (e: Exception) {
                // Any Exception thrown by block becomes a failure rather than reaching the caller.
                Result.failure(e)
            }
        }
    }

    abstract suspend fun block(param: IN): OUT
}

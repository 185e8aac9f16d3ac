package com.peldedex.zentetro.domain.usecase.base

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * Base use case for Flow-based operations
 * Provides automatic threading and error handling for reactive streams
 */
abstract class BaseUseCaseFlow<in IN, OUT>(
    private val dispatcher: CoroutineDispatcher
) {
    /**
     * flowOn moves only the upstream from build() onto the dispatcher; map and catch run in the
     * collector's context. catch also turns build() errors into one failure item, which ends the
     * stream.
     */
    suspend operator fun invoke(param: IN): Flow<Result<OUT>> = build(param)
        .flowOn(dispatcher)
        .map { 
            // The cast cannot fail at runtime, since OUT is erased; values come from a Flow<OUT>.
            @Suppress("UNCHECKED_CAST")
            Result.success(it as OUT)
        }
        .catch { exception ->
            emit(Result.failure(exception))
        }

    abstract protected suspend fun build(param: IN): Flow<OUT>
}

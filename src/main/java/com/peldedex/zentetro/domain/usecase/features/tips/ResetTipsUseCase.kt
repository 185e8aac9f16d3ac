/*
 * Runs the repository's tip reset and reports the outcome as a Result instead of throwing.
 */
package com.peldedex.zentetro.domain.usecase.features.tips

import com.peldedex.zentetro.domain.repository.local.tips.TipsRepository

import java.util.concurrent.CancellationException

class ResetTipsUseCase(private val repository: TipsRepository) {
    suspend operator fun invoke(): Result<Unit> = try {
        repository.resetAll()
        Result.success(Unit)
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of becoming a failure.
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}

/*
 * Marks a tip as done through the tips repository and wraps the result, turning any other
 * exception into Result.failure and rethrowing CancellationException so cancellation propagates.
 */
package com.peldedex.zentetro.domain.usecase.features.tips

import com.peldedex.zentetro.domain.model.tips.TipId
import com.peldedex.zentetro.domain.repository.local.tips.TipsRepository
import java.util.concurrent.CancellationException

class CompleteTipUseCase(
    private val repository: TipsRepository,
) {
    suspend operator fun invoke(id: TipId): Result<Unit> = try {
        repository.markDone(id)
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}

/*
 * Runs the tips repository's legacy migration and passes it the number of completed real
 * recordings. Errors become Result.failure and cancellation is rethrown.
 */
package com.peldedex.zentetro.domain.usecase.features.tips

import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.tips.TipsRepository
import java.util.concurrent.CancellationException

class MigrateLegacyTipsUseCase(
    private val repository: TipsRepository,
    private val recordRepository: RecordRepository,
) {
    suspend operator fun invoke(): Result<Unit> = try {
        // If counting fails, the count falls back to 0 and the migration still runs.
        val completed = recordRepository.countCompletedRealRecordings().getOrDefault(0L)
        repository.migrateLegacyIfNeeded(completed)
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}

package com.peldedex.zentetro.data.local.repository.record

import kotlinx.coroutines.sync.withLock

/** Runs blocks under the repository's update mutex and reports how long the lock was held. */
internal class RecordRepositoryImplIdCoordinatorClosure(
    private val repository: RecordRepositoryImpl,
) : LocalLock {
    override suspend fun <T> withLock(label: String, block: () -> T): T =
        repository.updateMutex.withLock {
            val startedAt = repository.lockMonitor.now()
            try {
                // Timing starts only after the mutex is acquired, so the reported time excludes
                // waiting for the lock.
                block()
            } finally {
                // Reported in finally so a throwing block still records its hold time before the
                // exception propagates.
                val elapsed = repository.lockMonitor.now() - startedAt
                repository.lockMonitor.report(label, elapsed)
            }
        }
}

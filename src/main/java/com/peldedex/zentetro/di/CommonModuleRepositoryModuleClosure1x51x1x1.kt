/*
 * Runs one shared-with-me sync pass inside a coroutine and logs any ordinary failure rather than
 * letting it escape, so the failure does not propagate to the caller.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.domain.usecase.share.SharedWithMeSessionSync

import io.github.aakira.napier.Napier

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope

/** Runs the shared-with-me sync, logging any failure other than cancellation. */
internal class CommonModuleRepositoryModuleClosure1x51x1x1(
    private val sync: SharedWithMeSessionSync,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            sync.run()
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation keeps propagating; otherwise the Exception catch
            // below would swallow it and log cancellation as a failure.
            throw e
        } catch (e: Exception) {
            Napier.e("SharedWithMeSessionSync stopped", e)
        }
    }
}

/*
 * Pushes a label that was already created locally to the remote label API when invoked as a
 * suspend block. The local id, user id and name are passed unchanged.
 */
package com.peldedex.zentetro.data.local.repository

import io.github.aakira.napier.Napier

import kotlinx.coroutines.CoroutineScope

// Remote failures are only logged; the local label stays in place.
internal class LabelRepositoryImplCreateLabelClosure2x1(
    private val repository: LabelRepositoryImpl,
    private val localLabelId: Long,
    private val userId: String,
    private val name: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            repository.labelApi.createLabel(localLabelId, userId, name)
        } catch (e: Exception) {
            // Only the message is logged, without the throwable, so no stack trace is recorded.
            Napier.e("Failed to create label remotely: ${e.message}")
        }
    }
}

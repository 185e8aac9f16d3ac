/*
 * Deletes a label remotely when invoked as a suspend block. It makes two calls in order, and each
 * has its own try/catch, so neither failure reaches the caller.
 */
package com.peldedex.zentetro.data.local.repository

import io.github.aakira.napier.Napier

import kotlinx.coroutines.CoroutineScope

// Removes the recording links first; the label itself is deleted even if that step fails.
internal class LabelRepositoryImplDeleteLabelClosure2x2(
    private val repository: LabelRepositoryImpl,
    private val userId: String,
    private val id: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Both calls widen the Int id to Long before passing it to the API.
        try {
            repository.labelApi.deleteRecordingLinksForLabel(userId, id.toLong())
        } catch (e: Exception) {
            // Passing e as the second argument logs the stack trace as well as the message.
            Napier.e("Failed to delete recording links for label $id remotely: ${e.message}", e)
        }
        try {
            repository.labelApi.deleteLabel(userId, id.toLong())
        } catch (e: Exception) {
            Napier.e("Failed to delete label $id remotely: ${e.message}", e)
        }
    }
}

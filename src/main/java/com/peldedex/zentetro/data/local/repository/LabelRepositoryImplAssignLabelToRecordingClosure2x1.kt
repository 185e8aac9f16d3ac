/*
 * Sends one label-to-recording assignment to the remote label API when invoked as a suspend block.
 * The coroutine scope argument is not used.
 */
package com.peldedex.zentetro.data.local.repository

import io.github.aakira.napier.Napier

import kotlinx.coroutines.CoroutineScope

// Remote failures are only logged; the local assignment stays in place.
internal class LabelRepositoryImplAssignLabelToRecordingClosure2x1(
    private val repository: LabelRepositoryImpl,
    private val userId: String,
    private val recordingId: Int,
    private val labelId: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The label id is widened to Long for this call, but the recording id is passed as an
            // Int.
            repository.labelApi.assignLabelToRecording(userId, recordingId, labelId.toLong())
        } catch (e: Exception) {
            Napier.e("Failed to assign label remotely: ${e.message}")
        }
    }
}

/*
 * Checks each observed recording row and, when the repository says its transcript needs fetching,
 * starts ensureTranscript in the repository's lazyFetchScope, detached from the collector's
 * coroutine.
 */
package com.peldedex.zentetro.data.local.repository.record

import database.Recording
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class RecordRepositoryImplObserveRecordingClosure2(
    private val fetchLaunched: MutableStateFlow<Boolean>,
    private val repository: RecordRepositoryImpl,
    private val recordingId: Int,
) : suspend (Recording?) -> Unit {
    override suspend fun invoke(row: Recording?) {
        // Null rows and a set flag skip the IO check; compareAndSet below still stops two calls
        // that both passed this read from launching twice.
        if (row == null || fetchLaunched.value) return
        val needsFetch = withContext(Dispatchers.IO) { repository.shouldLazyFetchTranscript(row) }
        // Launch the transcript fetch at most once per observation.
        if (needsFetch && fetchLaunched.compareAndSet(expect = false, update = true)) {
            repository.lazyFetchScope.launch { repository.ensureTranscript(recordingId) }
        }
    }
}

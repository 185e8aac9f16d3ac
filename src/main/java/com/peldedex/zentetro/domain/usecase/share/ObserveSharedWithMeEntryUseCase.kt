/*
 * Turns the feature flag stream into a stream of shared-note counts, restarting the inner work on
 * each flag change via collectLatest; refresh runs the same sync on demand.
 */
package com.peldedex.zentetro.domain.usecase.share

import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.repository.share.SharedWithMeRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class ObserveSharedWithMeEntryUseCase(
    private val repository: SharedWithMeRepository,
    private val flagsProvider: NoteFeatureFlagsProvider,
) {
    // Emits null while the feature is disabled or nothing is shared, otherwise the shared note count.
    operator fun invoke(): Flow<Int?> = channelFlow {
        // Only changes to the enabled flag restart the work below.
        flagsProvider.observe()
            .map { flags -> flags.sharedWithMeEnabled }
            .distinctUntilChanged()
            .collectLatest { enabled ->
                if (!enabled) {
                    send(null)
                } else {
                    // Sync runs as a child coroutine so counting starts at once; collectLatest
                    // cancels it if the flag turns off.
                    launch { repository.sync() }
                    // Three notes emit 3, an empty list emits null, and repeated counts are
                    // skipped.
                    repository.observe()
                        .map { notes -> notes.count().takeIf { it > 0 } }
                        .distinctUntilChanged()
                        .collect { count -> send(count) }
                }
            }
    }

    suspend fun refresh(): Boolean = repository.sync()
}

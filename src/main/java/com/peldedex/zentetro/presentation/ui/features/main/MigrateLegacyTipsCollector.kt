package com.peldedex.zentetro.presentation.ui.features.main

import kotlin.time.Clock
import kotlin.time.ExperimentalTime

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects the signed-in user ID and, for each non-null ID, waits via [awaitSyncSince] for a
 * recording sync at or after the moment of the emission before running the legacy tip migration.
 */
internal class MigrateLegacyTipsCollector(
    private val viewModel: MainViewModel,
) : FlowCollector<String?> {
    @OptIn(ExperimentalTime::class)
    override suspend fun emit(userId: String?) {
        if (userId == null) return
        // The timestamp is taken at emission, so only a sync at or after this user ID appeared
        // counts.
        val since = Clock.System.now().epochSeconds
        awaitSyncSince(sinceEpochSeconds = since) {
            viewModel.settingsRepository.getLastSuccessfulRecordingSyncEpochSeconds()
        }
        // Runs only after awaitSyncSince returns, so the migration follows that sync.
        viewModel.migrateLegacyTips()
    }
}

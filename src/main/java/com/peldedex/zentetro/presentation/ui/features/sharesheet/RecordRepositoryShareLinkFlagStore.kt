/*
 * Backs ShareLinkFlagStore with RecordRepository, keyed by the integer local recording id.
 */
package com.peldedex.zentetro.presentation.ui.features.sharesheet

import com.peldedex.zentetro.domain.repository.local.record.RecordRepository

/** Delegiert ans RecordRepository; das Ergebnis wird verworfen. */
class RecordRepositoryShareLinkFlagStore(private val records: RecordRepository) : ShareLinkFlagStore {
    override suspend fun update(localRecordingId: Int, exists: Boolean) {
        // Nothing is caught here, so exceptions reach the caller.
        records.updateShareLinkExists(localRecordingId, exists)
    }
}

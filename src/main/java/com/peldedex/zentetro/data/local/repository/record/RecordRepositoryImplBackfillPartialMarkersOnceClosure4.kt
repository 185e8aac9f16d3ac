package com.peldedex.zentetro.data.local.repository.record

import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository

/** Stores the user id for which the partial-marker backfill has run. */
internal class RecordRepositoryImplBackfillPartialMarkersOnceClosure4(
    private val settingsRepository: SettingsRepository,
) : (String) -> Unit {
    /**
     * Called with the user id once that user's backfill has finished, so the stored id marks the
     * backfill as done for that user.
     */
    override fun invoke(userId: String) = settingsRepository.savePartialMarkerBackfillUserId(userId)
}

package com.peldedex.zentetro.data.local.repository.record

import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.repository.remote.LabelApi
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException

/**
 * Removes a recording's folder association — the local label link rows and the remote
 * folder links.
 */
class RecordingLabelPurger(
    private val database: ZenteTroDatabase,
    private val labelApi: LabelApi,
) {
    /** Drop the recording's local label links. */
    fun purgeLocal(recordingId: Int) {
        database.recordingQueries.purgeRecordingLabels(recordingId.toLong())
    }

    /**
     * Delete the recording's remote folder links owned by [userId].
     *
     * A failure is logged rather than rethrown; cancellation is propagated.
     */
    suspend fun purgeRemote(userId: String, recordingId: Int) {
        try {
            labelApi.deleteLinksForRecording(userId, recordingId.toLong())
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (e: Exception) {
            // The local purge does not depend on this call succeeding.
            Napier.e("Remote folder-link purge failed for recording $recordingId", e)
        }
    }
}

@file:JvmName("RemoteStatusRefreshPolicyKt")

package com.peldedex.zentetro.data.local.repository.record

import com.peldedex.zentetro.domain.model.TranscriptStatus
import com.peldedex.zentetro.domain.model.realtime.RecordingStatusEvent
import database.RecordingQueries

/**
 * Whether a remote row carrying [remoteStatus] may overwrite a local row in [localStatus].
 *
 * A local row that is UPLOADING or ANALYSING on this device is not overwritten by a remote
 * UPLOADING or ERROR status.
 */
fun shouldApplyRemoteStatusOnRefresh(localStatus: String?, remoteStatus: String): Boolean {
    // A null local status matches neither value, so a row with no status always accepts the remote
    // one.
    val localDeviceSide =
        localStatus.equals(TranscriptStatus.UPLOADING.status, ignoreCase = true) ||
            localStatus.equals(TranscriptStatus.ANALYSING.status, ignoreCase = true)
    val remoteStale =
        remoteStatus.equals(TranscriptStatus.UPLOADING.status, ignoreCase = true) ||
            remoteStatus.equals(TranscriptStatus.ERROR.status, ignoreCase = true)
    // The only blocked case is local UPLOADING or ANALYSING meeting remote UPLOADING or ERROR;
    // e.g. local "analysing" against remote "error" returns false, while local "error" against
    // remote "uploading" returns true.
    return !localDeviceSide || !remoteStale
}

/**
 * Write the local row's transcription projection from a remote row, subject to the device-side guard
 * described in [shouldApplyRemoteStatusOnRefresh].
 *
 * Returns the [RecordingStatusEvent] the caller should emit:
 * - guarded refresh: re-emits the local row's CURRENT status / progress;
 * - otherwise: the remote status and progress.
 *
 * [keepLocalTranscriptWhenNull] picks the update that keeps the local transcript vs the one that
 * overwrites it.
 */
fun writeRemoteRowStatus(
    queries: RecordingQueries,
    localRecordingId: Int,
    fileName: String,
    displayName: String?,
    placeholderDisplayName: String,
    transcript: ByteArray?,
    remoteStatus: String,
    remoteProgress: Long,
    isRefresh: Boolean,
    keepLocalTranscriptWhenNull: Boolean,
): RecordingStatusEvent {
    // If the remote status would regress a device-side in-progress row on this device,
    // keep the local status and progress and re-emit them.
    if (isRefresh) {
        val local = queries.getRecording(localRecordingId).executeAsOneOrNull()
        if (local != null && !shouldApplyRemoteStatusOnRefresh(local.transcriptionStatus, remoteStatus)) {
            // Local status and progress are written back unchanged, while the transcript and any
            // non-empty name from the remote row still land.
            queries.updateRecordingTranscriptionProgressKeepingTranscript(
                fileName = fileName.ifEmpty { local.fileName },
                displayName = displayName ?: local.displayName,
                transcript = transcript,
                transcriptionStatus = local.transcriptionStatus,
                transcriptionProgress = local.transcriptionProgress,
                id = localRecordingId,
            )
            return RecordingStatusEvent(
                localRecordingId = localRecordingId,
                status = local.transcriptionStatus,
                progress = local.transcriptionProgress.toInt(),
            )
        }
    }
    // This branch runs both for a non-refresh write and for a refresh the guard allows.
    if (keepLocalTranscriptWhenNull) {
        queries.updateRecordingTranscriptionProgressKeepingTranscript(
            fileName = fileName,
            displayName = displayName ?: placeholderDisplayName,
            transcript = transcript,
            transcriptionStatus = remoteStatus,
            transcriptionProgress = remoteProgress,
            id = localRecordingId,
        )
    } else {
        queries.updateRecordingTranscriptionProgress(
            fileName = fileName,
            displayName = displayName ?: placeholderDisplayName,
            transcript = transcript,
            transcriptionStatus = remoteStatus,
            transcriptionProgress = remoteProgress,
            id = localRecordingId,
        )
    }
    // Progress is narrowed from Long to Int for the event.
    return RecordingStatusEvent(
        localRecordingId = localRecordingId,
        status = remoteStatus,
        progress = remoteProgress.toInt(),
    )
}

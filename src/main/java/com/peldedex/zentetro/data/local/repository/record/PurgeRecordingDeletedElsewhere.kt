package com.peldedex.zentetro.data.local.repository.record

// Purges a recording that was deleted on another device and removes its local audio file.
internal suspend fun RecordRepositoryImpl.purgeRecordingDeletedElsewhere(
    localId: Int,
    remoteRowId: Long,
) {
    // The local audio is removed only when the coordinator returns the purged recording.
    idCoordinator.purgeIfDeletedRemotely(localId, remoteRowId)?.let { recording ->
        deleteLocalAudioQuietly(recording.fileName, "deleted on another device (realtime)")
    }
}

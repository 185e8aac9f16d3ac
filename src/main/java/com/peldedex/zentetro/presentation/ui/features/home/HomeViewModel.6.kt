package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.platform.audio.AudioPlayerListener
import com.peldedex.zentetro.platform.export.AudioExportManager
import com.peldedex.zentetro.platform.filepicker.PickedFile
import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import io.github.aakira.napier.Napier
import kotlin.time.Clock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

class HomeViewModel(
    private val recordRepository: RecordRepository,
    private val folderRepository: FolderRepository,
    private val tagRepository: TagRepository,
    private val authRepository: AuthRepository,
    private val backupRepository: BackupRepository,
    private val preferencesManager: PreferencesManager,
    private val audioPlaybackManager: AudioPlaybackManager,
    private val audioExportManager: AudioExportManager,
    private val networkMonitor: NetworkMonitor,
    private val pendingRecordingRegistry: com.peldedex.zentetro.domain.service.sync.PendingRecordingRegistry,
    syncManager: com.peldedex.zentetro.domain.service.sync.SyncManager
) : BaseViewModel<HomeContract.Event, HomeContract.State, HomeContract.Effect>() , AudioPlayerListener{


    private var isRetryInProgress = false
    private var lastStalledUploadCheckMs = 0L

    companion object {
        private fun PickedFile.getUniqueFileId(): String {
            return "${name}_${size}"
        }
    }

    private suspend fun autoRetryFailedUploads(recordingWithLabels: List<RecordingWithLabels>) {
        // Retrying requires a signed-in user; without one nothing is checked or retried.
        if (com.peldedex.zentetro.domain.UserSession.getUserId() == null) {
            Napier.d("Auto-retry skipped: no signed-in user")
            return
        }
        
        val hasUploadingRecordings = recordingWithLabels.any {
            it.recording.transcriptionStatus == com.peldedex.zentetro.domain.model.TranscriptStatus.UPLOADING.status
        }
        
        if (hasUploadingRecordings) {
            val now = Clock.System.now().toEpochMilliseconds()
            // Check for stalled uploads at most once a minute
            if (now - lastStalledUploadCheckMs >= 60_000L) {
                lastStalledUploadCheckMs = now
                val stalledCount = runCatching {
                    recordRepository.failStalledUploads()
                }.getOrElse {
                    // runCatching also catches coroutine cancellation; rethrowing it keeps a
                    // cancelled scope from being logged and treated as zero stalled uploads.
                    if (it is CancellationException) throw it
                    Napier.w("Stalled-upload check failed: ${it.message}")
                    0
                }
                // When stalled uploads were just failed, this pass stops so the retry filter is
                // not run on a list that still shows them as uploading.
                if (stalledCount > 0) return
            }
        }
        
        // Plain flag, not a lock; it only stops overlapping passes when callers resume on one
        // thread.
        if (isRetryInProgress) {
            Napier.d("Auto-retry already in progress, skipping")
            return
        }
        
        try {
            isRetryInProgress = true
            
            val maxRetries = recordRepository.getMaxRetryCount()
            
            val recordingsNeedingRetry = recordingWithLabels.filter { recording ->
                val hasFileLocally = audioExportManager.doesRecordingFileExist(recording.recording.fileName)
                val hasActiveUpload = recording.recording.transcriptionStatus == com.peldedex.zentetro.domain.model.TranscriptStatus.UPLOADING.status && 
                    recording.uploadProgress > 0f
                // Only ERROR recordings qualify; the COMPLETED, TRANSCRIBING and active-upload
                // checks can never exclude an ERROR row.
                val needsUploadRetry = recording.recording.transcriptionStatus == com.peldedex.zentetro.domain.model.TranscriptStatus.ERROR.status &&
                                       recording.recording.transcriptionStatus != com.peldedex.zentetro.domain.model.TranscriptStatus.COMPLETED.status &&
                                       recording.recording.transcriptionStatus != com.peldedex.zentetro.domain.model.TranscriptStatus.TRANSCRIBING.status &&
                                       !hasActiveUpload
                // With retryCount counted from zero and a max of 3, counts 0, 1 and 2 retry and
                // count 3 stops.
                val isBelowMaxRetries = recording.recording.retryCount < maxRetries
                
                hasFileLocally && needsUploadRetry && isBelowMaxRetries
            }
            
            if (recordingsNeedingRetry.isEmpty()) {
                Napier.d("No recordings need upload retry")
                return
            }
            
            Napier.d("Found ${recordingsNeedingRetry.size} recordings that need upload retry")
            recordingsNeedingRetry.forEach { recording ->
                Napier.d("Will retry: ${recording.recording.fileName} - Status: ${recording.recording.transcriptionStatus}, Progress: ${recording.uploadProgress}")
            }
            
            withContext(Dispatchers.Main) {
                setState { copy(autoRetryInProgress = true) }
            }
            
            // Retry at most three recordings per pass
            recordingsNeedingRetry.take(3).forEach { recording ->
                try {
                    Napier.d("Auto-retrying upload for recording: ${recording.recording.fileName}")
                    
                    recordRepository.retryRecordingUpload(recording.recording)
                    
                } catch (e: Exception) {
                    Napier.e("Auto-retry failed for recording ${recording.recording.fileName}: ${e.message}")
                }
            }
            
            // Skipped if a non-caught exception escapes above, leaving autoRetryInProgress true in
            // state.
            withContext(Dispatchers.Main) {
                setState { copy(autoRetryInProgress = false) }
            }
        } finally {
            // Runs on every exit, including the early return for an empty list, so the flag cannot
            // stay set.
            isRetryInProgress = false
        }
    }
}

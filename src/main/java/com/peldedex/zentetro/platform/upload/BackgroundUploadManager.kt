/*
 * Runs an upload inline in the caller's coroutine and mirrors its progress into a StateFlow kept
 * in a map under a generated id. startUpload registers the flow before calling s3Api.uploadFile
 * and updates it from the progress callback. getUploadProgress and cancelUpload read, create or
 * drop entries in that same map.
 */
package com.peldedex.zentetro.platform.upload

import com.peldedex.zentetro.data.remote.S3Api
import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Desktop implementation – uploads within a suspend function and reports
 * progress through a simple [StateFlow].
 */
class BackgroundUploadManager : KoinComponent {

    private val s3Api: S3Api by inject()

    // Track active progress flows per upload session.
    private val progressFlows = mutableMapOf<String, MutableStateFlow<Float>>()

    suspend fun startUpload(
        filePath: String,
        userId: String,
        localRecordingId: Int,
        language: String?,
        speakerDetectionEnabled: Boolean,
        multilingualTranslationEnabled: Boolean,
        autoDeleteEnabled: Boolean,
        linkedAccountId: String?,
        originNudgeId: String?,
        calendarEventId: String?,
        startSource: String?,
        keepTitle: Boolean,
        contextEventId: String?,
        onProgress: (Float) -> Unit,
    ): Result<String> {
        // For recording 7 at millis 1700000000000 this gives "upload_7_1700000000000".
        val uploadId = "upload_${localRecordingId}_${System.currentTimeMillis()}"
        val flow = MutableStateFlow(0f)
        progressFlows[uploadId] = flow

        // Each progress value is written to the tracked flow first, then passed to the caller's
        // callback.
        val result = s3Api.uploadFile(
            filePath = filePath,
            userId = userId,
            localRecordingId = localRecordingId,
            language = language,
            speakerDetectionEnabled = speakerDetectionEnabled,
            multilingualTranslationEnabled = multilingualTranslationEnabled,
            autoDeleteEnabled = autoDeleteEnabled,
            linkedAccountId = linkedAccountId,
            originNudgeId = originNudgeId,
            calendarEventId = calendarEventId,
            startSource = startSource,
            keepTitle = keepTitle,
            contextEventId = contextEventId,
            onProgress = { progress ->
                flow.value = progress
                onProgress(progress)
            },
        )

        result.onSuccess {
            Napier.d("BackgroundUploadManager: upload complete, id=$uploadId")
        }.onFailure {
            Napier.e("BackgroundUploadManager: upload failed", it)
        }

        // On success the value from uploadFile is replaced by the local upload id; on failure the
        // exception passes through. The flow stays in the map either way, and only cancelUpload
        // removes it.
        return result.map { uploadId }
    }

    suspend fun cancelUpload(uploadId: String) {
        // Desktop uploads run inline — "cancellation" just removes the tracking flow.
        progressFlows.remove(uploadId)
    }

    fun getUploadProgress(uploadId: String): StateFlow<Float> {
        // An unknown id gets a new flow at 0 that is stored, so later calls return the same
        // instance. No upload writes to it unless one is using that id.
        return progressFlows.getOrPut(uploadId) { MutableStateFlow(0f) }
    }

    // Desktop runs uploads inline within coroutine scope, so there's no separate
    // background-task registry.
    suspend fun hasLiveUploads(): Boolean = true
}

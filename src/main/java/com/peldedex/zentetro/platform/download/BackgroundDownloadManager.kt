/*
 * Wraps S3Api downloads with per-download progress StateFlows held in a map keyed by a generated
 * id. startDownload registers a flow, feeds each progress value to both that flow and the caller's
 * callback, logs the outcome and returns the id on success; getDownloadProgress reads map entries
 * and cancelDownload drops them.
 */
package com.peldedex.zentetro.platform.download

import com.peldedex.zentetro.data.remote.S3Api
import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class BackgroundDownloadManager : KoinComponent {
    private val s3Api: S3Api by inject()
    private val progressFlows = mutableMapOf<String, MutableStateFlow<Float>>()
    
    suspend fun startDownload(
        objectKey: String,
        downloadPath: String,
        recordingId: Int,
        onProgress: (Float) -> Unit
    ): Result<String> {
        // Example: recordingId 7 at millis 1234 gives "download_7_1234".
        val downloadId = "download_${recordingId}_${System.currentTimeMillis()}"
        val progressFlow = MutableStateFlow(0f)
        progressFlows[downloadId] = progressFlow
        
        val result = s3Api.downloadFile(
            objectKey,
            downloadPath,
            { progress ->
                progressFlow.value = progress
                onProgress(progress)
            }
        )
        
        result.onSuccess {
            Napier.d("BackgroundDownloadManager: download complete, id=$downloadId")
        }
        result.onFailure { error ->
            Napier.e("BackgroundDownloadManager: download failed", error)
        }
        
        // The original exception is passed on, and the map entry stays either way.
        return if (result.isSuccess) Result.success(downloadId) else Result.failure(result.exceptionOrNull()!!)
    }
    
    suspend fun cancelDownload(downloadId: String) {
        progressFlows.remove(downloadId)
    }
    
    fun getDownloadProgress(downloadId: String): StateFlow<Float> {
        // An unknown id gets a new flow at 0, which is stored in the map.
        return progressFlows.getOrPut(downloadId) { MutableStateFlow(0f) }
    }
}

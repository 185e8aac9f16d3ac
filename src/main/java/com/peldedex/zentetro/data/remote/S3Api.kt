/*
 * Declares suspend operations for uploading, downloading and deleting remote files, each reporting
 * success or failure as a Result; being sealed, it can only be implemented within this module and
 * package.
 */
package com.peldedex.zentetro.data.remote

/**
 * Interface for uploading, downloading and deleting files in S3.
 */
sealed interface S3Api {
    /**
     * Only filePath, userId and localRecordingId are required; every other option defaults to null
     * or false, and onProgress defaults to a no-op so callers may leave it out.
     */
    suspend fun uploadFile(
        filePath: String,
        userId: String,
        localRecordingId: Int,
        language: String? = null,
        speakerDetectionEnabled: Boolean = false,
        multilingualTranslationEnabled: Boolean = false,
        autoDeleteEnabled: Boolean = false,
        linkedAccountId: String? = null,
        originNudgeId: String? = null,
        calendarEventId: String? = null,
        startSource: String? = null,
        keepTitle: Boolean = false,
        contextEventId: String? = null,
        onProgress: (Float) -> Unit = {},
    ): Result<String>

    /**
     * Takes the same parameters and defaults as uploadFile except onProgress.
     */
    suspend fun getUploadUrl(
        filePath: String,
        userId: String,
        localRecordingId: Int,
        language: String? = null,
        speakerDetectionEnabled: Boolean = false,
        multilingualTranslationEnabled: Boolean = false,
        autoDeleteEnabled: Boolean = false,
        linkedAccountId: String? = null,
        originNudgeId: String? = null,
        calendarEventId: String? = null,
        startSource: String? = null,
        keepTitle: Boolean = false,
        contextEventId: String? = null,
    ): Result<String>

    /**
     * A successful Result carries only Unit; onProgress again defaults to a no-op.
     */
    suspend fun downloadFile(
        objectKey: String,
        downloadPath: String,
        onProgress: (Float) -> Unit = {},
    ): Result<Unit>

    suspend fun deleteFile(
        objectKey: String,
    ): Result<Unit>
}

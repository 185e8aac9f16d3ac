/*
 * Moves recording files to and from S3-style storage through short-lived presigned URLs that a
 * Supabase edge function returns. Each public operation first gets a URL from getPresignedUrl.
 * That call builds a query from the object key, the operation name and any metadata, authorizes
 * with the session token from getJwtToken, and decodes the URL from the reply. The transfer is
 * then a plain PUT, GET or DELETE against that URL. Each public method wraps its work in
 * runCatching, so failures in token lookup, the edge function or the transfer come back as a
 * failed Result instead of being thrown.
 */
package com.peldedex.zentetro.data.remote

import com.peldedex.zentetro.BuildKonfig
import io.github.aakira.napier.Napier
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.ktor.client.HttpClient
import io.ktor.client.plugins.timeout
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.prepareGet
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.encodeURLParameter
import io.ktor.http.isSuccess
import kotlin.time.Clock
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okio.FileSystem
import okio.Path.Companion.toPath

class S3ApiImpl(
    private val httpClient: HttpClient,
    internal val fileSystem: FileSystem,
    private val supabaseClient: SupabaseClient
) : S3Api {
    /**
     * Gets an upload URL whose query carries the recording metadata, then PUTs the local file to
     * it. On success the Result holds the presigned URL itself. onProgress is passed to the body
     * object and is not called in this method.
     */
    override suspend fun uploadFile(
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
        onProgress: (Float) -> Unit
    ): Result<String> = runCatching {
        Napier.d("Starting upload process for file: $filePath")

        // getOrThrow turns a failed URL Result back into an exception, so the outer runCatching
        // reports it as this upload's failure.
        val presignedUrl = getUploadUrl(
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
        ).getOrThrow()

        Napier.d("Starting upload from presigned URL: $presignedUrl")

        delay(500)

        // Reading file metadata is blocking filesystem I/O, so it runs on Dispatchers.IO. A file
        // whose size cannot be reported stops the upload before any network transfer.
        val fileSize = withContext(Dispatchers.IO) {
            fileSystem.metadata(filePath.toPath()).size
                ?: throw IllegalStateException("File size is null")
        }
        Napier.d("File size: $fileSize bytes")

        val response = httpClient.put(presignedUrl) {
            setBody(S3ApiImplUploadFileContentClosure2x1(fileSize, this@S3ApiImpl, filePath, onProgress))
            // The body object streams the file, so its length is declared up front from the size
            // measured above.
            header(HttpHeaders.ContentLength, fileSize.toString())
            // Explicitly set Content-Type
            contentType(ContentType.Application.OctetStream)
            // Disable timeouts for S3 uploads
            timeout {
                requestTimeoutMillis = null
                socketTimeoutMillis = null
                connectTimeoutMillis = null
            }
        }

        Napier.d("Upload complete. Response status: ${response.status}")

        // Any 2xx status counts as success. Any other status reads the body only for the log, then
        // fails the Result with the status in the message.
        if (response.status.isSuccess()) {
            Napier.d("Upload successful. File available at: $presignedUrl")
            presignedUrl
        } else {
            val responseBody = response.bodyAsText()
            Napier.e("Upload failed. Response body: $responseBody")
            throw RuntimeException("S3 upload failed with status ${response.status}")
        }
    }

    /**
     * The object key is the user id plus the last path segment. For example, "/data/rec/a1.m4a"
     * for user "u7" gives "u7/a1.m4a", so same-named files from one user share a key.
     */
    override suspend fun getUploadUrl(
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
    ): Result<String> = runCatching {
        // substringAfterLast returns the whole string when it contains no "/", so a bare file name
        // is used unchanged.
        val fileName = filePath.substringAfterLast("/")
        val objectKey = "$userId/$fileName"

        // getPresignedUrl merges this map into the query, so each entry reaches the edge function
        // as an extra parameter.
        val metadata = buildUploadMetadata(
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
        )
        val presignedUrl = getPresignedUrl(objectKey, "upload", metadata)
        presignedUrl
    }

    /**
     * With prepareGet and execute, the response stays open while the handler runs, so the handler
     * can read the body as a stream instead of receiving it fully buffered.
     */
    override suspend fun downloadFile(
        objectKey: String,
        downloadPath: String,
        onProgress: (Float) -> Unit
    ): Result<Unit> = runCatching {
        val presignedUrl = getPresignedUrl(objectKey, "download")

        Napier.d("Starting download from presigned URL: $presignedUrl")

        httpClient.prepareGet(presignedUrl) {
            timeout {
                requestTimeoutMillis = null // No timeout
                socketTimeoutMillis = null
                connectTimeoutMillis = null
            }
        }.execute(S3ApiImplDownloadFileClosure2x2(downloadPath, this@S3ApiImpl, onProgress))
    }

    /**
     * Unlike upload and download, delete keeps finite timeouts because it transfers no file body.
     */
    override suspend fun deleteFile(objectKey: String): Result<Unit> = runCatching {
        val presignedUrl = getPresignedUrl(objectKey, "delete")

        Napier.d("Starting delete process with presigned URL: $presignedUrl")

        // Perform DELETE request to presigned URL
        val response = httpClient.delete(presignedUrl) {
            timeout {
                requestTimeoutMillis = 30000 // 30 seconds
                connectTimeoutMillis = 30000
                socketTimeoutMillis = 30000
            }
        }

        if (response.status.isSuccess()) {
            Napier.d("Delete successful for object key: $objectKey")
        } else {
            val responseBody = response.bodyAsText()
            Napier.e("Delete failed. Response body: $responseBody")
            throw RuntimeException("S3 delete failed with status ${response.status}")
        }
    }

    /**
     * The query starts with key, operation and expiresIn, then adds the metadata. A metadata entry
     * with one of those names replaces the base value. Only values are URL-encoded and keys go in
     * raw. For example, key "u7/a b.m4a" becomes key=u7%2Fa%20b.m4a.
     */
    private suspend fun getPresignedUrl(key: String, operation: String, metadata: Map<String, String> = emptyMap()): String {
        val queryParams = mutableMapOf(
            "key" to key,
            "operation" to operation,
            "expiresIn" to "21600",
        )
        queryParams.putAll(metadata)
        // mutableMapOf keeps insertion order, so the base parameters come before the metadata in
        // the query string.
        val queryString = queryParams.entries.joinToString("&") { (k, v) ->
            "$k=${v.encodeURLParameter()}"
        }

        val functionUrl = "${BuildKonfig.SUPABASE_PROJECT_URL}/functions/v1/getawss3signedurl?$queryString"
        Napier.d("Requesting presigned URL from: $functionUrl")

        // The token is fetched for each request, so a session refreshed just before this call is
        // used at once.
        val jwt = getJwtToken()
        val response = httpClient.get(functionUrl) {
            header(HttpHeaders.Authorization, "Bearer $jwt")
            header(HttpHeaders.ContentType, "application/json")
            timeout {
                requestTimeoutMillis = 60000 // 60 seconds
            }
        }

        // On a non-2xx status the logged body is cut to 500 characters. A 401 or 403 produces a
        // message asking the user to sign in again, and any other status puts its numeric code in
        // the message.
        if (!response.status.isSuccess()) {
            val responseBody = response.bodyAsText().take(500)
            Napier.e("Presigned URL request failed: status=${response.status} body=$responseBody")
            val message = when (response.status.value) {
                401, 403 -> "Authentication expired \u2014 please log out and back in"
                else -> "Presigned URL request failed (${response.status.value})"
            }
            throw RuntimeException(message)
        }

        val responseText = response.bodyAsText()
        Napier.d("Received presigned URL response text: $responseText")

        // ignoreUnknownKeys lets the reply carry fields that PresignedUrlResponse does not declare
        // without failing decoding.
        val json = Json { ignoreUnknownKeys = true }
        val presignedUrl = json.decodeFromString<PresignedUrlResponse>(responseText)
        Napier.d("Decoded presigned URL: ${presignedUrl.url}")
        return presignedUrl.url
    }

    /**
     * Throws when there is no session. When the token expires within two minutes of now, a refresh
     * is tried. For example, a token expiring in 90 seconds is refreshed and one expiring in five
     * minutes is not. A failed refresh is only logged, and the cached token is still returned even
     * if it has already expired.
     */
    private suspend fun getJwtToken(): String {
        val authApi = supabaseClient.auth
        val session = authApi.currentSessionOrNull()
            ?: throw IllegalStateException("JWT token is not available. User might not be logged in.")

        // Refresh the session if it expires within the next two minutes
        val expiresAt = session.expiresAt
        val refreshThreshold = Clock.System.now() + 2.toDuration(DurationUnit.MINUTES)
        if (expiresAt <= refreshThreshold) {
            Napier.d(
                "Access token expires at $expiresAt (now=${Clock.System.now()}); " +
                    "refreshing proactively"
            )
            runCatching { authApi.refreshCurrentSession() }
                .onFailure { Napier.w("Proactive refreshCurrentSession failed; will use cached token", it) }
        }

        // The token is read again after the refresh attempt, so a successful refresh supplies its
        // new token. Null here means no access token is held any more.
        return authApi.currentAccessTokenOrNull()
            ?: throw IllegalStateException("JWT token is not available after refresh attempt.")
    }
}

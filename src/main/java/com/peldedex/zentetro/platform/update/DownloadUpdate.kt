package com.peldedex.zentetro.platform.update

import io.ktor.client.HttpClient
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.contentLength
import io.ktor.http.isSuccess
import io.ktor.utils.io.readAvailable
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Streams [url] into [dest], reporting the fraction done (0..1) to [onProgress] when the server
 * sends a length. A non-2xx answer throws and leaves no partial file behind.
 */
internal suspend fun downloadUpdateTo(
    httpClient: HttpClient,
    url: String,
    dest: File,
    onProgress: (Float) -> Unit,
) = withContext(Dispatchers.IO) {
    httpClient.prepareGet(url).execute { response ->
        check(response.status.isSuccess()) { "Update download failed: HTTP ${response.status.value}" }
        val total = response.contentLength() ?: -1L
        val channel = response.bodyAsChannel()
        val buffer = ByteArray(64 * 1024)
        var done = 0L
        try {
            dest.outputStream().use { out ->
                while (true) {
                    val read = channel.readAvailable(buffer, 0, buffer.size)
                    if (read == -1) break
                    if (read == 0) continue
                    out.write(buffer, 0, read)
                    done += read
                    if (total > 0) onProgress((done.toFloat() / total).coerceAtMost(1f))
                }
            }
        } catch (t: Throwable) {
            dest.delete()
            throw t
        }
        onProgress(1f)
    }
}

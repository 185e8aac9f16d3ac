/*
 * Streams a successful HTTP response body into the file at downloadPath and reports fractional
 * progress as bytes arrive. The class is itself a suspending function of HttpResponse, so it can
 * be passed wherever a response handler is expected. The api argument supplies the file system
 * that receives the data. A non-success status is logged with up to 1000 characters of the body
 * and raised as a RuntimeException before any file is opened.
 */
package com.peldedex.zentetro.data.remote

import io.github.aakira.napier.Napier
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import io.ktor.utils.io.readAvailable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Path.Companion.toPath
import okio.buffer
import okio.use

internal class S3ApiImplDownloadFileClosure2x2(
    private val downloadPath: String,
    private val api: S3ApiImpl,
    private val onProgress: (Float) -> Unit,
) : suspend (HttpResponse) -> Unit {

    override suspend fun invoke(response: HttpResponse) {
        if (!response.status.isSuccess()) {
            val errorBody = response.bodyAsText()
            val errorSnippet = errorBody.take(1000)
            Napier.e("Download failed. Response snippet: $errorSnippet")
            throw RuntimeException("S3 download failed with status ${response.status}")
        }

        // A missing or non-numeric header gives null, and then no progress is reported.
        val contentLength = response.headers["Content-Length"]?.toLongOrNull()
        Napier.d("Content length for download: $contentLength")

        val channel = response.bodyAsChannel()
        withContext(Dispatchers.IO) {
            // Writing runs on the IO dispatcher, and use closes the sink even when a read or write
            // throws.
            api.fileSystem.sink(downloadPath.toPath()).buffer().use { sink ->
                val buffer = ByteArray(8192)
                var totalBytesRead = 0L

                while (true) {
                    val bytesRead = channel.readAvailable(buffer)
                    // A result of zero or less ends the loop as the end of the body.
                    if (bytesRead <= 0) break

                    sink.write(buffer, 0, bytesRead)
                    totalBytesRead += bytesRead

                    if (contentLength != null && contentLength > 0) {
                        // For example, 4096 bytes read of 16384 gives 0.25.
                        val progress = totalBytesRead.toFloat() / contentLength
                        onProgress(progress)
                        Napier.d("Download progress: ${(progress * 100).toInt()}% ($totalBytesRead/${contentLength} bytes)")
                    }
                }
                sink.flush()
            }
        }
        Napier.d("Download completed. File saved to: $downloadPath")
    }
}

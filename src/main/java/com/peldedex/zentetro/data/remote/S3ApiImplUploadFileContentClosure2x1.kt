/*
 * Supplies a request body that streams a local file to the server in chunks of up to 8192 bytes.
 * It declares the body as octet-stream, with fileSize as its length. Ktor calls writeTo when it
 * sends the body. The file is read on the IO dispatcher through the api's file system, and
 * onProgress receives the fraction sent so far.
 */
package com.peldedex.zentetro.data.remote

import io.github.aakira.napier.Napier
import io.ktor.http.ContentType
import io.ktor.http.content.OutgoingContent
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.writeFully
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Path.Companion.toPath
import okio.buffer

class S3ApiImplUploadFileContentClosure2x1 internal constructor(
    private val fileSize: Long,
    private val api: S3ApiImpl,
    private val filePath: String,
    private val onProgress: (Float) -> Unit,
) : OutgoingContent.WriteChannelContent() {
    override val contentType = ContentType.Application.OctetStream
    override val contentLength = fileSize

    override suspend fun writeTo(channel: ByteWriteChannel) {
        withContext(Dispatchers.IO) {
            val source = api.fileSystem.source(filePath.toPath()).buffer()
            try {
                val buffer = ByteArray(8192)
                var totalBytesRead = 0L
                var lastLoggedPercentage = -1

                // The loop is bounded by fileSize, not by the file's real end, so at most fileSize
                // bytes are sent. A size of zero skips the loop, which also keeps the divisions
                // below from dividing by zero.
                while (totalBytesRead < fileSize) {
                    val remainingBytes = fileSize - totalBytesRead
                    // The last chunk is trimmed to what remains: with 10000 bytes left, one read
                    // takes 8192 and the next takes 1808.
                    val bytesToRead = minOf(buffer.size.toLong(), remainingBytes).toInt()

                    val bytesRead = source.read(buffer, 0, bytesToRead)

                    // A file shorter than fileSize ends the loop early with a warning instead of
                    // an exception.
                    if (bytesRead == -1) {
                        Napier.w("Reached end of file unexpectedly. Expected: $fileSize, Read: $totalBytesRead")
                        break
                    }

                    totalBytesRead += bytesRead
                    val percentage = ((totalBytesRead * 100) / fileSize).toInt()

                    // Progress is reported only when the whole-number percentage rises from the -1
                    // start, so there are at most 101 calls.
                    if (percentage > lastLoggedPercentage) {
                        lastLoggedPercentage = percentage
                        val progress = totalBytesRead.toFloat() / fileSize
                        onProgress(progress)
                        Napier.d("Upload progress: $percentage% ($totalBytesRead/$fileSize bytes)")
                    }

                    channel.writeFully(buffer, 0, bytesRead)
                }

                Napier.d("Upload completed. Total bytes sent: $totalBytesRead, Expected: $fileSize")
                channel.flush()
            } finally {
                // Closing in finally releases the file even if writing to the channel throws.
                source.close()
            }
        }
    }
}

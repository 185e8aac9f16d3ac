package com.peldedex.zentetro.data.local.repository.share

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess
import io.ktor.utils.io.readAvailable
import okio.Path
import okio.buffer

// OVERVIEW:
// Streams the response body into the given part file through a buffered Okio sink.
// User impact:
// Downloads copy shared audio in 64 KiB chunks instead of holding the whole file in memory.

// Save stream to the part file and check it against Content-Length.
internal class SharedWithMeRepositoryImplDownloadClosure2x2(
	private val repository: SharedWithMeRepositoryImpl,
	private val part: Path,
) : suspend (HttpResponse) -> Unit {

	override suspend fun invoke(response: HttpResponse) {
		if (!response.status.isSuccess()) {
			// check(false) throws IllegalStateException carrying the HTTP status code, before the
			// part file is opened.
			check(false) { "Audio download failed: ${response.status.value}" }
		}
		val contentLength = response.headers[HttpHeaders.ContentLength]?.toLongOrNull()
		var written = 0L
		val input = response.bodyAsChannel()
		// use closes the buffered sink even on failure, flushing whatever bytes were already
		// written.
		repository.fileSystem.sink(part).buffer().use { output ->
			val chunk = ByteArray(64 * 1024)
			while (true) {
				// A negative count marks end of body; zero just means nothing ready yet and loops
				// again.
				val read = input.readAvailable(chunk)
				if (read < 0) {
					break
				}
				output.write(chunk, 0, read)
				written += read
			}
		}
		// A missing or unparsable Content-Length skips the size check; otherwise any byte count
		// mismatch throws after the sink is closed, leaving the partial file in place.
		check(contentLength == null || contentLength == written) { "Audio download was cut short" }
	}
}

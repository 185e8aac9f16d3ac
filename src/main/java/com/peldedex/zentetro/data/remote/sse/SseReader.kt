package com.peldedex.zentetro.data.remote.sse

import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readUTF8Line

/**
 * Reads a byte-channel as a sequence of SSE frames (event: ..., data: ...),
 * calling [onFrame] with the `event` name and accumulated `data`.
 *
 * Returning `false` from [onFrame] stops reading early.
 */
suspend fun readSseFrames(
    channel: ByteReadChannel,
    onFrame: suspend (eventName: String?, data: String) -> Boolean
) {
    var eventName: String? = null
    val dataBuilder = mutableListOf<String>()

    while (true) {
        // A null line means the channel has closed, so any partly collected frame is flushed
        // below.
        val chunk = channel.readUTF8Line() ?: break

        when {
            // A blank line ends a frame, but consecutive blank lines never emit empty frames.
            chunk.isEmpty() -> {
                // End of one event
                if (eventName != null || dataBuilder.isNotEmpty()) {
                    val cont = onFrame(eventName, dataBuilder.joinToString("\n"))
                    if (!cont) return
                    eventName = null
                    dataBuilder.clear()
                }
            }
            chunk.startsWith("event:") -> eventName = chunk.substring("event:".length).trim()
            // Values are trimmed on both sides; several data lines join with "\n".
            chunk.startsWith("data:") -> dataBuilder.add(chunk.substring("data:".length).trim())
            else -> { /* ignore comments/other */ }
        }
    }

    // A final frame without a trailing blank line is still delivered; its return value is ignored.
    if (eventName != null || dataBuilder.isNotEmpty()) {
        onFrame(eventName, dataBuilder.joinToString("\n"))
    }
}

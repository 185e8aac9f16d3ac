package com.peldedex.zentetro.platform.record

import io.github.aakira.napier.Napier
import java.io.File
import java.io.InputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

/**
 * macOS system audio capture.
 *
 * Launches the SystemAudioCapture Swift binary as a subprocess, reads PCM
 * from stdout in fixed-size chunks, and exposes chunk polling.
 */
class SystemAudioCaptureManager {

    private val pcmQueue = LinkedBlockingQueue<ByteArray>(200)
    private val isRunning = AtomicBoolean(false)
    private var process: Process? = null
    private var readThread: Thread? = null
    private var stderrThread: Thread? = null
    private var caffeinateProcess: Process? = null

    /** Callback invoked when the Swift process exits unexpectedly */
    var onProcessDied: (() -> Unit)? = null

    /**
     * Returns true if capture is running and the process is alive.
     */
    fun isAlive(): Boolean = isRunning.get() && process?.isAlive == true

    /**
     * Start system audio capture. Returns true if the binary launched and signaled READY.
     */
    suspend fun start(): Boolean {
        val binaryFile = getBinaryFile()
        if (binaryFile == null) {
            Napier.e(tag = TAG) { "SystemAudioCapture binary not found" }
            return false
        }
        val binary = binaryFile
        // The execute bit can be missing on a copied or unpacked resource, so it is set before
        // every launch.
        binary.setExecutable(true)

        Napier.i(tag = TAG) { "Launching binary: ${binary.absolutePath}" }
        return try {
            val proc = ProcessBuilder(binary.absolutePath)
                .redirectErrorStream(false)
                .start()
            process = proc
            isRunning.set(true)

            // Start caffeinate during capture (macOS only)
            startCaffeinate()

            // Released by the stderr reader on a READY or ERROR line
            val readyLatch = CountDownLatch(1)
            stderrThread = Thread({
                try {
                    proc.errorStream.bufferedReader().useLines { lines ->
                        lines.forEach { line ->
                            Napier.d(tag = TAG) { "stderr: $line" }
                            // READY may appear anywhere in the line. The other markers are matched
                            // only at the start of a line.
                            if (line.contains("READY")) readyLatch.countDown()
                            if (line.startsWith("ERROR")) {
                                Napier.e(tag = TAG) { "Capture error: $line" }
                                isRunning.set(false)
                                readyLatch.countDown()
                            }
                            if (line.startsWith("HEARTBEAT")) {
                                Napier.d(tag = TAG) { line }
                            }
                            if (line.startsWith("STREAM_ERROR")) {
                                Napier.w(tag = TAG) { line }
                            }
                            if (line.startsWith("STREAM_RESTARTED")) {
                                Napier.i(tag = TAG) { line }
                            }
                        }
                    }
                    Napier.d(tag = TAG) { "stderr stream closed" }
                    // stderr EOF while still running means the process exited on its own
                    if (isRunning.get()) {
                        Napier.e(tag = TAG) { "Swift process died unexpectedly" }
                        isRunning.set(false)
                        onProcessDied?.invoke()
                    }
                } catch (e: Exception) {
                    Napier.e(tag = TAG) { "stderr reader exception: ${e.message}" }
                    // onProcessDied runs on the stderr thread, not the caller's thread.
                    if (isRunning.get()) {
                        isRunning.set(false)
                        onProcessDied?.invoke()
                    }
                }
            }, "SACStderr").also { it.isDaemon = true; it.start() }

            // PCM reader thread
            readThread = Thread({ readPcmLoop(proc.inputStream) }, "SACReader").also {
                it.isDaemon = true
                it.start()
            }

            // Wait for READY signal on IO dispatcher
            val ready = withContext(Dispatchers.IO) {
                // Ready needs the latch released and the process still running. A latch released
                // by an ERROR line clears isRunning and so yields false.
                readyLatch.await(5, TimeUnit.SECONDS) && isRunning.get()
            }

            if (!ready) {
                val alive = proc.isAlive
                // exitValue() would throw on a live process, so -1 is reported when it is still
                // running.
                val exitCode = if (!alive) proc.exitValue() else -1
                Napier.e(tag = TAG) {
                    "Timed out waiting for READY signal. Process alive=$alive, exitCode=$exitCode"
                }
                // Cleans up the process, threads and caffeinate after a failed start. Because
                // stop() also clears onProcessDied, a later death after this point calls no
                // handler.
                stop()
            }
            ready
        } catch (e: CancellationException) {
            stop()
            throw e
        } catch (e: Exception) {
            Napier.e(tag = TAG) { "Failed to start: ${e.message}" }
            false
        }
    }

    /**
     * Poll for next PCM chunk.
     * Returns a silent buffer of CHUNK_BYTES if no data is available within timeout.
     */
    fun readChunk(timeoutMs: Long = 20): ByteArray {
        // When no data arrives, silence of full chunk size is returned so callers can keep a
        // steady stream without handling null.
        return pcmQueue.poll(timeoutMs, TimeUnit.MILLISECONDS) ?: ByteArray(CHUNK_BYTES)
    }

    /**
     * Non-blocking poll — returns null if queue is empty.
     */
    fun readChunkOrNull(): ByteArray? = pcmQueue.poll()

    /**
     * Poll with timeout — returns null if no chunk arrives within [timeoutMs].
     */
    fun readChunkOrNull(timeoutMs: Long): ByteArray? =
        pcmQueue.poll(timeoutMs, TimeUnit.MILLISECONDS)

    /**
     * Stop the capture process.
     */
    fun stop() {
        isRunning.set(false)
        process?.let { proc ->
            runCatching { proc.outputStream.close() }
            // Closing stdin gives the binary up to two seconds to exit on its own. destroyForcibly
            // afterwards is harmless if it already ended.
            proc.waitFor(2, TimeUnit.SECONDS)
            proc.destroyForcibly()
        }
        process = null
        // The readers are daemon threads and are joined for at most one second each, so stop()
        // returns even if a read is still blocked.
        readThread?.join(1000)
        stderrThread?.join(1000)
        readThread = null
        stderrThread = null
        // Clearing the queue after the readers are joined means no chunk from this session remains
        // for the next start.
        pcmQueue.clear()
        stopCaffeinate()
        // The callback is dropped so a process ending after stop cannot report an unexpected
        // death.
        onProcessDied = null
    }

    private fun readPcmLoop(input: InputStream) {
        val buf = ByteArray(CHUNK_BYTES)
        try {
            while (isRunning.get()) {
                var offset = 0
                // Reads until exactly CHUNK_BYTES are collected, since one read may return fewer
                // bytes. A stop request or EOF ends the inner loop early and leaves a partial
                // chunk.
                while (offset < CHUNK_BYTES && isRunning.get()) {
                    val n = input.read(buf, offset, CHUNK_BYTES - offset)
                    // EOF on stdout means the process closed its output, so both loops end. Any
                    // remaining partial chunk is still queued below.
                    if (n < 0) {
                        isRunning.set(false)
                        break
                    }
                    offset += n
                }
                if (offset > 0) {
                    // A full chunk is copied at its fixed size and a short final read is trimmed
                    // to offset, because buf is reused for the next read and queued arrays must
                    // not change underneath consumers.
                    val chunk = if (offset == CHUNK_BYTES) buf.copyOf() else buf.copyOf(offset)
                    // The queue holds 200 chunks, about 800 KB at 4096 bytes each. When consumers
                    // fall behind, the oldest audio is discarded so capture never blocks the
                    // reader thread or the subprocess pipe.
                    if (!pcmQueue.offer(chunk)) {
                        // Queue full — drop oldest
                        pcmQueue.poll()
                        pcmQueue.offer(chunk)
                    }
                }
            }
        } catch (e: Exception) {
        }
        Napier.d(tag = TAG) { "PCM reader loop ended" }
    }

    /**
     * Start caffeinate (with -i -s) while capturing, on macOS only.
     */
    private fun startCaffeinate() {
        if (!isMacOs()) return
        try {
            // -i prevents idle sleep and -s prevents system sleep while capturing. The process
            // runs until stopCaffeinate destroys it.
            caffeinateProcess = ProcessBuilder("caffeinate", "-i", "-s")
                .redirectErrorStream(true)
                .start()
            Napier.d(tag = TAG) { "caffeinate started (pid=${caffeinateProcess?.pid()})" }
        } catch (e: Exception) {
            Napier.w(tag = TAG) { "Failed to start caffeinate: ${e.message}" }
        }
    }

    /**
     * Stop caffeinate if running.
     */
    private fun stopCaffeinate() {
        caffeinateProcess?.let { proc ->
            proc.destroyForcibly()
            Napier.d(tag = TAG) { "caffeinate stopped" }
        }
        caffeinateProcess = null
    }

    companion object {
        private const val TAG = "SystemAudioCaptureManager"
        private const val CHUNK_BYTES = 4096
        const val SYSTEM_AUDIO_SOURCE_ID = "system_audio"

        /**
         * Returns true if system audio capture is available (macOS with the binary present).
         */
        fun isAvailable(): Boolean {
            if (!isMacOs()) return false
            val binaryFile = getBinaryFile()
            return binaryFile?.exists() == true
        }

        /**
         * Runs the binary with --check.
         * Returns true if it exits with code 0 within 3 seconds.
         * Returns false on: binary missing, non-zero exit, timeout, launch failure.
         */
        fun checkScreenRecordingPermission(): Boolean {
            if (!isMacOs()) return false
            val binaryFile = getBinaryFile() ?: return false
            val binary = binaryFile
            return try {
                binary.setExecutable(true)
                val proc = ProcessBuilder(binary.absolutePath, "--check")
                    .redirectErrorStream(true)
                    .start()
                // The check binary can stall, so waiting is limited to three seconds and a stalled
                // process is killed and counted as denied.
                val done = proc.waitFor(3, TimeUnit.SECONDS)
                if (!done) {
                    proc.destroyForcibly()
                    false
                } else {
                    proc.exitValue() == 0
                }
            } catch (e: Exception) {
                Napier.w(tag = TAG) { "checkScreenRecordingPermission: ${e.message}" }
                false
            }
        }

        fun isMacOs(): Boolean =
            System.getProperty("os.name").lowercase().contains("mac")

        /**
         * The packaged resources directory is checked first, then two working-directory-relative
         * paths for running from the repository root or the module directory. Returns null if none
         * exist.
         */
        fun getBinaryFile(): File? {
            // 1. Try compose resources dir (set by packaged app)
            System.getProperty("compose.application.resources.dir")?.let { base ->
                val f = File(base, "macos/SystemAudioCapture")
                if (f.exists()) return f
            }

            // 2. Try relative to working directory (dev mode)
            listOf(
                "composeApp/src/desktopMain/appResources/macOS/macos/SystemAudioCapture",
                "src/desktopMain/appResources/macOS/macos/SystemAudioCapture"
            ).forEach { path ->
                val f = File(path)
                if (f.exists()) return f
            }

            return null
        }
    }
}

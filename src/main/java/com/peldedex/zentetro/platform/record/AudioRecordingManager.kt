/*
 * Records microphone audio on the desktop JVM into a 16-bit, mono, 44.1 kHz WAV file, optionally
 * mixing in system audio from a SystemAudioCaptureManager, and lists, checks and deletes the
 * per-user recording files. startRecording opens the line, then hands capture to a dedicated
 * thread that reads mic chunks, publishes a level to audioAmplitude, mixes and writes. Pause,
 * resume and stop steer that thread through the isRunning and isPaused atomics and the shared line
 * and system manager. StateFlows expose capture, pause and level state to observers. Recordings
 * live under the user home in one folder per user id, resolved from UserSession or saved settings
 * on each access.
 */
package com.peldedex.zentetro.platform.record

import com.peldedex.zentetro.domain.UserSession
import com.peldedex.zentetro.domain.model.AutoStopReason
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.platform.audio.AudioFileDuration
import database.Recording
import io.github.aakira.napier.Napier
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URI
import java.util.concurrent.atomic.AtomicBoolean
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.DataLine
import javax.sound.sampled.TargetDataLine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.math.sqrt
import kotlin.time.Instant
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AudioRecordingManager : KoinComponent {
    /**
     * Only stopRecording launches here, for the delayed repository refresh; the SupervisorJob
     * keeps one failed launch from cancelling later ones.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val recordRepository: RecordRepository by inject()
    private val settingsRepository: SettingsRepository by inject()

    // Base directory for all recordings
    private val baseRecordingsDir: File by lazy {
        // Created lazily on first use; the result of mkdirs is not checked.
        val dir = File(System.getProperty("user.home"), "ZenteTro/recordings")
        dir.mkdirs()
        dir
    }

    /**
     * Precedence is the in-memory session first, then the saved setting, which is copied back into
     * the session; with neither present it throws IllegalStateException.
     */
    private fun resolveUserId(): String {
        // 1. Try UserSession first
        UserSession.userId?.let { return it }

        // 2. Try to restore from persistent storage
        val savedUserId = settingsRepository.getUserId()
        if (savedUserId.isNotBlank()) {
            // Also save to UserSession for faster subsequent access
            UserSession.userId = savedUserId
            Napier.d("Restored user ID from preferences: $savedUserId")
            return savedUserId
        }

        error("User ID is null!")
    }


    // User-specific directory: ZenteTro/recordings/{userId}/
    private val userRecordingsDir: File
        get() {
            // Recomputed on every read, so each caller re-resolves the user id and can hit the
            // exception from resolveUserId.
            val userId = resolveUserId()
            val dir = File(baseRecordingsDir, userId)
            if (!dir.exists()) dir.mkdirs()
            return dir
        }

    /**
     * Signed little-endian samples are what calculateRms and mixPcm assume when they build each
     * sample from a low byte followed by a high byte.
     */
    private val audioFormat = AudioFormat(
        /* sampleRate = */ 44100.0f,
        /* sampleSizeInBits = */ 16,
        /* channels = */ 1,
        /* signed = */ true,
        /* bigEndian = */ false
    )

    /**
     * Passed to the WAV writer, so it has to match the rate in audioFormat or the file header
     * would misstate the data.
     */
    private val SAMPLE_RATE = 44100
    /**
     * 4096 bytes at 2 bytes per mono sample is 2048 samples, and 2048 / 44100 is about 46.4 ms.
     */
    private val CHUNK_BYTES = 4096  // ~46 ms per read

    private var targetLine: TargetDataLine? = null
    private var recordingFile: File? = null
    private var recordThread: Thread? = null

    /**
     * isRunning is the record thread's loop condition and the guard against a second start;
     * isPaused makes the loop sleep instead of reading.
     */
    private val isRunning = AtomicBoolean(false)
    private val isPaused  = AtomicBoolean(false)

    // Secondary system-audio capture
    @Volatile private var systemAudioManager: SystemAudioCaptureManager? = null
    private var secondarySourceId: String? = null
    // Callback invoked when system audio capture dies mid-recording
    private var systemAudioLostCallback: (() -> Unit)? = null

    private val _audioAmplitude = MutableStateFlow(0f)
    val audioAmplitude: StateFlow<Float> = _audioAmplitude.asStateFlow()

    private val _isRecordingFlow = MutableStateFlow(false)
    val isRecordingFlow: StateFlow<Boolean> = _isRecordingFlow.asStateFlow()

    private val _isCapturing = MutableStateFlow(false)
    internal val isCapturing: StateFlow<Boolean> = _isCapturing.asStateFlow()

    private val _isPausedFlow = MutableStateFlow(false)
    val isPausedFlow: StateFlow<Boolean> = _isPausedFlow.asStateFlow()

    // Never set to true on desktop
    private val _recordingInterruptedFlow = MutableStateFlow(false)
    val recordingInterruptedFlow: StateFlow<Boolean> = _recordingInterruptedFlow.asStateFlow()

    private val _autoStoppedReasonFlow = MutableStateFlow<AutoStopReason?>(null)
    val autoStoppedReasonFlow: StateFlow<AutoStopReason?> = _autoStoppedReasonFlow.asStateFlow()

    /**
     * False while paused, even though a session is still open.
     */
    val isRecording: Boolean get() = isRunning.get() && !isPaused.get()
    val currentRecordingPath: String? get() = recordingFile?.absolutePath
    val isSystemAudioCaptureActive: Boolean get() = isRunning.get() && systemAudioManager != null

    /** Call before startRecording to capture system audio alongside mic. */
    fun setSecondarySource(sourceId: String?) { secondarySourceId = sourceId }

    private var primarySourceId: String? = null

    /** The microphone source id the caller chose, or `null` for the default input. */
    fun setPrimarySource(sourceId: String?) { primarySourceId = sourceId }

    /**
     * Opens the microphone to capture from: the device requested by
     * [primarySourceId] when it resolves to a connected device, otherwise
     * Java's default input (a graceful fallback, never a hard failure).
     */
    private fun openMicLine(lineInfo: DataLine.Info): TargetDataLine {
        // A blank id or "default" becomes null, which skips the lookup and opens the default line.
        val requested = primarySourceId
            ?.takeIf { it.isNotBlank() && it != "default" }

        if (requested != null) {
            runCatching {
                // The return inside the inline lambdas leaves openMicLine directly. A name miss
                // throws via error, so it is logged and falls back just like a failure from
                // getLine or open.
                AudioSystem.getMixerInfo()
                    .firstOrNull { it.name.trim() == requested }
                    ?.let { mixerInfo ->
                        val line = AudioSystem.getMixer(mixerInfo).getLine(lineInfo) as TargetDataLine
                        line.open(audioFormat)
                        return line.also {
                            Napier.i("AudioRecordingManager: recording from \"$requested\"")
                        }
                    }
                    ?: error("not connected")
            }.onFailure {
                Napier.w("AudioRecordingManager: microphone \"$requested\" unavailable (${it.message}); using the default")
            }
        }

        return (AudioSystem.getLine(lineInfo) as TargetDataLine)
            .also { it.open(audioFormat) }
    }

    /**
     * Starts recording audio to a WAV file.
     */
    suspend fun startRecording(recordingNameAbsolutePath: String) {
        // Only the first of two overlapping calls proceeds, because the flag is set before any
        // line is opened.
        if (isRunning.get()) {
            Napier.w("AudioRecordingManager: startRecording called while already running")
            return
        }

        isRunning.set(true)

        try {
            val lineInfo = DataLine.Info(TargetDataLine::class.java, audioFormat)
            // On an unsupported format the flag is reset, so a later start can try again.
            if (!AudioSystem.isLineSupported(lineInfo)) {
                Napier.e("AudioRecordingManager: TargetDataLine not supported")
                isRunning.set(false)
                return
            }

            val line = openMicLine(lineInfo)
            line.start()
            targetLine = line

            // Missing parent folders are created so the writer can open the file.
            val outFile = File(recordingNameAbsolutePath).also { it.parentFile?.mkdirs() }
            recordingFile = outFile

            // Start secondary system audio if requested
            if (secondarySourceId == "system_audio") {
                val mgr = SystemAudioCaptureManager().also {
                    // Nulling the manager makes the record thread write plain mic copies from its
                    // next chunk on; the caller's callback then fires if one is still registered.
                    it.onProcessDied = {
                        Napier.w("AudioRecordingManager: system audio process died mid-recording — mic-only fallback")
                        systemAudioManager = null
                        systemAudioLostCallback?.invoke()
                    }
                }
                // When start returns false, the recording continues with the mic alone.
                systemAudioManager = if (mgr.start()) {
                    Napier.i("AudioRecordingManager: system-audio capture started")
                    mgr
                } else {
                    Napier.w("AudioRecordingManager: system-audio capture failed to start")
                    null
                }
            }

            isPaused.set(false)
            _isPausedFlow.value = false

            // Runs as a non-daemon thread, so the JVM does not exit before it closes the writer.
            recordThread = Thread({
                val writer = WavFileWriter(
                    file       = outFile,
                    sampleRate = SAMPLE_RATE,
                    channels   = 1,
                    bitsPerSample = 16
                )
                val buf      = ByteArray(CHUNK_BYTES)
                val sysBuf   = ByteArrayOutputStream(CHUNK_BYTES * 4)
                var sysOverflow = ByteArray(0)  // leftover bytes from previous system read
                try {
                    while (isRunning.get()) {
                        if (isPaused.get()) { Thread.sleep(50); continue }
                        // The read blocks until data arrives; stopping and closing the line in
                        // stopRecording is what lets a waiting read return.
                        val read = line.read(buf, 0, buf.size)
                        if (read > 0) {
                            _audioAmplitude.value = calculateRms(buf, read)
                            val pcm = if (systemAudioManager != null) {
                                // The system side must supply exactly as many bytes as the mic
                                // read. For example, read = 4096 with 1000 leftover bytes and one
                                // 3500-byte chunk gives 4500 bytes: 4096 are mixed and 404 carry
                                // over.
                                val needed = read
                                // Start with leftover samples from previous iteration
                                sysBuf.reset()
                                sysBuf.write(sysOverflow)
                                // Read until we have enough
                                while (sysBuf.size() < needed) {
                                    // A null chunk ends this loop early instead of waiting.
                                    sysBuf.write(systemAudioManager!!.readChunkOrNull() ?: break)
                                }
                                // If still not enough, block on the connected reader up to 200ms
                                if (sysBuf.size() < needed) {
                                    systemAudioManager!!.readChunkOrNull(200)?.let { sysBuf.write(it) }
                                }
                                val all = sysBuf.toByteArray()
                                // Use as many bytes as we need; keep any extra for next iteration
                                val secondary = if (all.size >= needed) {
                                    all.copyOfRange(0, needed)
                                } else {
                                    // Pad with silence so we never drop mic frames
                                    all + ByteArray(needed - all.size)
                                }
                                sysOverflow = if (all.size > needed) all.copyOfRange(needed, all.size)
                                              else ByteArray(0)
                                mixPcm(buf, read, secondary)
                            } else buf.copyOf(read)
                            writer.writeSamples(pcm, pcm.size)
                        }
                    }
                } catch (e: Exception) {
                    // Errors raised after stop has cleared the flag, such as a read on the closed
                    // line, are not logged.
                    if (isRunning.get()) Napier.e("AudioRecordingManager: record thread error: ${e.message}")
                } finally {
                    // The writer is closed on every exit path, including errors.
                    writer.close()
                    Napier.d("AudioRecordingManager: record thread finished")
                }
            }, "DesktopRecordThread").also { it.isDaemon = false }.also { it.start() }

            _isCapturing.value = true

        } catch (e: Exception) {
            isRunning.set(false)
            _isCapturing.value = false
            Napier.e("AudioRecordingManager: startRecording error: ${e.message}")
        }
    }

    /**
     * Order matters: the flag is cleared first so the loop ends, the line is closed to release a
     * blocked read, the thread is joined, and only then is system capture stopped.
     */
    suspend fun stopRecording() {
        _isPausedFlow.value = false
        _isCapturing.value  = false
        try {
            isRunning.set(false)
            _audioAmplitude.value = 0f
            systemAudioLostCallback = null   // clear before stopping the process
            targetLine?.stop()
            targetLine?.close()
            targetLine = null
            // The wait is capped at 4000 ms, so a stuck thread cannot hang stop forever.
            recordThread?.join(4000)
            recordThread = null
            // Stopped after the join, so the record thread is no longer reading from it.
            systemAudioManager?.stop()
            systemAudioManager = null
            // The refresh runs 300 ms later on the class scope and does not delay the return of
            // stopRecording.
            coroutineScope.launch {
                delay(300)
                recordRepository.updateRecordings(true)
            }
        } catch (e: Exception) {
            Napier.e("AudioRecordingManager: stopRecording error: ${e.message}")
        }
    }

    suspend fun pauseRecording() {
        isPaused.set(true)
        _isPausedFlow.value = true
        // The record thread does not update the level while paused, so the level is zeroed here to
        // avoid a frozen meter.
        _audioAmplitude.value = 0f
        // The loop sleeps on isPaused, so it does not read from the stopped line.
        targetLine?.stop()
        systemAudioManager?.let { /* system capture keeps running; it is not drained while paused */ }
    }

    suspend fun resumeRecording(): Boolean {
        // System audio queued while paused is discarded so it stays in step with the mic.
        systemAudioManager?.let { mgr -> while (mgr.readChunkOrNull() != null) { } }
        // The line is restarted before isPaused is cleared, so the loop's next read hits a running
        // line.
        targetLine?.start()
        isPaused.set(false)
        _isPausedFlow.value = false
        // Always returns true.
        return true
    }

    suspend fun discardRecording() {
        // The file is deleted only after stopRecording has joined the thread and the writer has
        // closed, within the 4000 ms cap.
        stopRecording()
        recordingFile?.delete()
        recordingFile = null
    }

    // No-op on desktop
    fun scheduleAutoStopAt(epochMs: Long?) = Unit

    /**
     * Register a callback that fires when the system audio secondary capture
     * dies mid-recording.
     */
    fun setOnSystemAudioLost(callback: (() -> Unit)?) {
        systemAudioLostCallback = callback
    }

    /**
     * Checks the volume holding the base folder and needs strictly more than 52,428,800 bytes.
     */
    fun hasEnoughFreeSpace(): Boolean {
        val free = baseRecordingsDir.freeSpace
        return free > 50 * 1024 * 1024 // 50 MB minimum
    }

    fun getRecordings(): List<Recording> {
        return try {
            // Extensions are compared in lower case, so "TAKE.WAV" is listed.
            val validExtensions = setOf("wav","mp3","m4a","aac","ogg","flac","mp4","mpeg","mpga","webm")
            val dir = userRecordingsDir
            // Sorted newest first, and the ids are 1-based positions in that order, so a new file
            // shifts the id of every older one. An unreadable folder gives an empty list.
            dir.listFiles { f -> f.extension.lowercase() in validExtensions }
                ?.sortedByDescending { it.lastModified() }
                ?.mapIndexed { index, file ->
                    val createdAt = Instant.fromEpochMilliseconds(file.lastModified())
                        .toLocalDateTime(TimeZone.currentSystemDefault())
                    // Only the id, both names, the duration and the modified time come from the
                    // file; every other argument is a fixed value.
                    Recording(
                        index + 1,
                        file.name,
                        file.nameWithoutExtension,
                        AudioFileDuration.seconds(file),
                        createdAt,
                        null,
                        "",
                        0L,
                        "recording",
                        null,
                        0L,
                        false,
                        null,
                        false,
                        null,
                        null,
                        false,
                        null,
                        null,
                        null,
                        null
                    )
                } ?: emptyList()
        } catch (e: Exception) {
            // A missing user id also ends up here and yields an empty list.
            Napier.e("AudioRecordingManager: getRecordings error: ${e.message}")
            emptyList()
        }
    }

    suspend fun deleteRecording(recordingFileName: String): Result<Unit> {
        return try {
            // The name is resolved inside the current user's folder. Success is returned only when
            // the file existed before the delete call.
            val file = File(userRecordingsDir, recordingFileName)
            if (file.exists()) { file.delete(); Result.success(Unit) }
            else Result.failure(Exception("File not found: $recordingFileName"))
        } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * Reading folderPath re-resolves the user id; this call catches no exception.
     */
    fun doesRecordingFileExist(recordingFileName: String): Boolean =
        File(folderPath, recordingFileName).exists()

    fun getFileLastModifiedLocalDateTime(sourcePath: String): LocalDateTime? {
        return try {
            val file = File(if (sourcePath.startsWith("file://")) URI(sourcePath).path else sourcePath)
            if (file.exists()) Instant.fromEpochMilliseconds(file.lastModified())
                .toLocalDateTime(TimeZone.currentSystemDefault()) else null
        } catch (_: Exception) { null }
    }

    /**
     * Recomputed on each read through userRecordingsDir.
     */
    val folderPath: String get() = userRecordingsDir.absolutePath

    // ── Private helpers ──────────────────────────────────────────────────────

    private fun calculateRms(buffer: ByteArray, bytesRead: Int): Float {
        if (bytesRead <= 0) return 0f
        var sum = 0.0
        val samples = bytesRead / 2
        for (i in 0 until samples) {
            // The low byte is masked and the high byte keeps its sign, which rebuilds a signed
            // 16-bit sample.
            val s = (buffer[i * 2].toInt() and 0xFF) or (buffer[i * 2 + 1].toInt() shl 8)
            sum += s.toDouble() * s.toDouble()
        }
        // Root mean square normalised by 32767; for example, a constant sample of 16384 gives
        // about 0.5 before amplitudeFromRms is applied.
        val rms = sqrt(sum / samples) / Short.MAX_VALUE
        return amplitudeFromRms(rms)
    }

    /** Mix mic PCM (micLen bytes) with system PCM (sys) 50/50, clamp to Short range. */
    private fun mixPcm(mic: ByteArray, micLen: Int, sys: ByteArray): ByteArray {
        val out  = ByteArray(micLen)
        // Clearing bit 0 rounds down to whole 2-byte samples, so 4095 becomes 4094.
        val pairs = minOf(micLen, sys.size) and 0x7FFFFFFE.toInt()
        var i = 0
        while (i < pairs) {
            val m = (mic[i].toInt() and 0xFF) or (mic[i + 1].toInt() shl 8)
            val s = (sys[i].toInt() and 0xFF) or (sys[i + 1].toInt() shl 8)
            // Each pair is averaged, so mic 20000 and system -4000 give 8000; halving keeps the
            // sum inside the Short range.
            val mixed = ((m.toShort().toInt() + s.toShort().toInt()) / 2).coerceIn(
                Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()
            )
            out[i]     = (mixed and 0xFF).toByte()
            out[i + 1] = ((mixed shr 8) and 0xFF).toByte()
            i += 2
        }
        // If mic buffer is larger than sys, copy the remaining mic bytes raw
        while (i < micLen) { out[i] = mic[i]; i++ }
        return out
    }
}

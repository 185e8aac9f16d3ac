package com.peldedex.zentetro.platform.audio

import com.peldedex.zentetro.domain.UserSession

import io.github.aakira.napier.Napier

import java.io.File

import javax.sound.sampled.AudioSystem
import javax.sound.sampled.Clip
import javax.sound.sampled.LineEvent

class AudioPlayer {

    @Volatile private var clip: Clip? = null
    private var currentFile: String? = null
    private var listeners: MutableList<AudioPlayerListener> = mutableListOf()
    private val baseRecordingsDir = File(System.getProperty("user.home"), "ZenteTro/recordings")
    private var progressThread: Thread? = null
    @Volatile private var isProgressRunning = false

    /**
     * Resolves [fileName] to a [File].
     * Accepts either a filename (e.g., "abc.m4a") or a full file path.
     * When only a filename is provided, searches in the per-user subdirectory first,
     * then falls back to the flat directory.
     */
    private fun resolveFile(fileName: String): File {
        val absoluteFile = File(fileName)
        // Absolute paths bypass the recordings directory entirely.
        if (absoluteFile.isAbsolute) return absoluteFile

        val userId = UserSession.userId
        if (userId != null) {
            val userFile = File(File(baseRecordingsDir, userId), fileName)
            // If the per-user copy is missing, the flat path is returned even when it does not
            // exist either; callers check exists().
            if (userFile.exists()) return userFile
        }

        // Fall back to flat directory
        return File(baseRecordingsDir, fileName)
    }

    private fun startProgressUpdate() {
        if (isProgressRunning) return
        isProgressRunning = true
        progressThread = Thread {
            while (isProgressRunning) {
                try {
                    // Integer division truncates, so 1,999,999 µs reports as 1 second.
                    val positionSeconds = (clip?.microsecondPosition ?: 0L) / 1_000_000
                    // Listeners are called from the progress thread, not the caller's thread.
                    listeners.forEach { it.onProgress(positionSeconds) }
                    Thread.sleep(200)
                } catch (e: InterruptedException) {
                    break
                }
            }
        }.apply {
            name = "AudioPlayerProgress"
            // A daemon thread, so it never keeps the JVM alive.
            isDaemon = true
            start()
        }
    }

    private fun stopProgressUpdate() {
        // The flag is cleared before the interrupt so the loop also exits if it is between the
        // sleep and the check.
        isProgressRunning = false
        progressThread?.interrupt()
        progressThread = null
    }

    /**
     * This is read on the line-listener thread, so it must be volatile for a pause to suppress
     * onCompletion.
     */
    @Volatile private var isPaused = false

    fun play(recordingFileName: String) {
        try {
            // Resume only when the paused resource matches the requested file.
            // Otherwise we clear state and play the newly selected file from the beginning.
            if (isPaused && currentFile == recordingFileName && clip != null) {
                // This is cleared before start so the STOP events from earlier calls are not
                // mistaken for a pause.
                isPaused = false
                clip?.start()
                startProgressUpdate()
                return
            }

            // Stop previous playback if any
            stop()

            val file = resolveFile(recordingFileName)
            if (!file.exists()) {
                Napier.w("AudioPlayer: file not found: $recordingFileName (resolved: ${file.absolutePath})")
                return
            }

            // If open throws, the exception is only logged and the player is left with no clip.
            val audioIn = AudioSystem.getAudioInputStream(file)
            val newClip = AudioSystem.getClip()
            newClip.open(audioIn)

            newClip.addLineListener { event ->
                if (event.type == LineEvent.Type.STOP && !isPaused && clip === newClip) {
                    stopProgressUpdate()
                    listeners.forEach { it.onCompletion() }
                }
            }

            // This is assigned before start, so the line listener can tell this clip's own STOP
            // event apart from one caused by stop().
            clip = newClip
            currentFile = recordingFileName
            newClip.start()

            startProgressUpdate()

        } catch (e: Exception) {
            Napier.e("AudioPlayer: play error", e)
        }
    }

    fun pause() {
        stopProgressUpdate()
        // This flag must be set before clip.stop(), because the STOP event checks it.
        isPaused = true
        clip?.stop() // In Java Sound, stop is the way to pause & resume keeps position
    }

    fun stop() {
        stopProgressUpdate()
        isPaused = false
        val oldClip = clip
        clip = null
        currentFile = null // Clear current file on stop
        oldClip?.stop()
        // close() releases the audio line; a closed clip cannot be resumed, hence clip becomes
        // null.
        oldClip?.close()
    }

    fun seekTo(positionInSeconds: Long) {
        // Seconds are converted to microseconds: 3 becomes 3,000,000.
        clip?.microsecondPosition = positionInSeconds * 1_000_000
    }

    fun getCurrentPosition(): Long {
        return (clip?.microsecondPosition ?: 0L) / 1_000_000
    }

    fun isPlaying(): Boolean {
        return clip?.isRunning == true
    }

    /**
     * Returns true when [recordingFileName] resolves to an existing file.
     * Resolution matches [play]: per-user subdirectory is preferred,
     * with a flat-directory fallback.
     */
    fun doesRecordingFileExist(recordingFileName: String): Boolean {
        return resolveFile(recordingFileName).exists()
    }

    fun addListener(listener: AudioPlayerListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: AudioPlayerListener) {
        listeners.remove(listener)
    }
}

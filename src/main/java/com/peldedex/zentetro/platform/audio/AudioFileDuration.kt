package com.peldedex.zentetro.platform.audio

import io.github.aakira.napier.Napier

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import javax.sound.sampled.AudioSystem

/**
 * Reads actual audio-file durations.
 *
 * Probes the file in order:
 *  1. [AudioSystem] from java.desktop (in-process).
 *  2. macOS `afinfo` (subprocess).
 *  3. macOS Spotlight metadata (`mdls kMDItemDurationSeconds`).
 *
 * Successful results are cached; failed probes are retried on the next call.
 *
 * Returns -1 when every probe fails.
 */
object AudioFileDuration {

    private const val TAG = "AudioFileDuration"

    /** -1 = "we haven't probed successfully" — never a real duration. */
    private const val UNKNOWN = -1.0

    /**
     * Cap on how long we wait for `afinfo`/`mdls` to return.
     */
    private const val PROBE_TIMEOUT_SECONDS = 10L

    /**
     * Successfully probed durations.
     * Keys are [buildCacheKey] composites (path + size + mtime) so source-bytes
     * replacement of a file at the same path invalidates the entry without
     * requiring an explicit refresh.
     */
    private val javaSoundCache = ConcurrentHashMap<String, Double>()

    fun seconds(file: File): Double {
        if (!file.exists()) return UNKNOWN
        val key = buildCacheKey(file)
        // A file replaced at the same path changes size or mtime, so it misses here and is probed
        // again.
        javaSoundCache[key]?.let { return it }

        val duration = javaSoundDuration(file)
            ?: macDuration(file)
            ?: UNKNOWN

        // Exact comparison is safe because UNKNOWN is only ever assigned, never computed.
        if (duration == UNKNOWN) {
            Napier.w("could not read duration of ${file.name}", tag = TAG)
        } else {
            // We only cache successful probes. UNKNOWN cases retry on the next call.
            javaSoundCache[key] = duration
        }
        return duration
    }

    /**
     * Example: "/tmp/a.wav|1024|1700000000000". A missing file gives length 0 and mtime 0, but
     * seconds returns early before that.
     */
    private fun buildCacheKey(file: File): String = buildString {
        append(file.absolutePath)
        append('|')
        append(file.length())
        append('|')
        append(file.lastModified())
    }

    /**
     * In-process tier. Returns null on every path that produces UNKNOWN, letting
     * [seconds] decide whether to escalate to the macOS subprocess tiers.
     */
    private fun javaSoundDuration(file: File): Double? {
        return try {
            AudioSystem.getAudioInputStream(file).use { audioIn ->
                val frameLength = audioIn.frameLength
                // Streams with an unknown length report NOT_SPECIFIED, and dividing that would
                // give a negative duration.
                if (frameLength == AudioSystem.NOT_SPECIFIED.toLong()) return null
                // Example: 441000 frames at 44100 frames per second gives 10.0 seconds.
                val seconds = frameLength.toDouble() / audioIn.format.frameRate
                seconds.takeIf { it > 0.0 }
            }
        } catch (e: Exception) {
            // Unreadable formats fall through to the macOS probes.
            null
        }
    }

    /**
     * macOS-only fallback chain: `afinfo` first, then Spotlight's `mdls`.
     */
    private fun macDuration(file: File): Double? {
        // Without this check, afinfo and mdls would fail to start on other systems, and runTool
        // would log a warning on every call.
        if (!isMacOs) return null
        return afinfoDuration(file) ?: spotlightDuration(file)
    }

    /**
     * Parses `estimated duration: N` from `afinfo` output.
     * Zero/unparseable output collapses to null.
     */
    private fun afinfoDuration(file: File): Double? {
        val out = runTool("/usr/bin/afinfo", file.absolutePath) ?: return null
        val seconds = DURATION_PATTERN.find(out)?.groupValues?.get(1)?.toDoubleOrNull()
        return seconds?.takeIf { it > 0.0 }
    }

    /**
     * `mdls -raw` returns "(null)" when the file isn't indexed, which doesn't
     * parse and collapses to null.
     */
    private fun spotlightDuration(file: File): Double? {
        val out = runTool(
            "/usr/bin/mdls",
            "-raw",
            "-name",
            "kMDItemDurationSeconds",
            file.absolutePath,
        ) ?: return null
        val seconds = out.trim().toDoubleOrNull()
        return seconds?.takeIf { it > 0.0 }
    }

    private fun runTool(vararg command: String): String? {
        return try {
            // redirectErrorStream merges stderr so error messages land in the
            // same `out` that is logged on a non-zero exit.
            val process = ProcessBuilder(*command)
                .redirectErrorStream(true)
                .start()
            // The output is read before waiting, so a full pipe buffer cannot block the tool. The
            // timeout only applies once the tool has closed its output.
            val out = process.inputStream.bufferedReader().use { it.readText() }
            if (!process.waitFor(PROBE_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroyForcibly()
                return null
            }
            // The exit code is logged with up to 200 characters of output, so a long error cannot
            // flood the log.
            if (process.exitValue() != 0) {
                Napier.w(
                    "${command.first()} exited ${process.exitValue()}: ${out.take(200)}",
                    tag = TAG,
                )
                return null
            }
            out
        } catch (e: Exception) {
            Napier.w("${command.first()} failed", e, tag = TAG)
            null
        }
    }

    /**
     * This assumes the os.name system property is always set, because it is read without a null
     * check.
     */
    private val isMacOs: Boolean
        get() = System.getProperty("os.name").contains("Mac", ignoreCase = true)

    /**
     * Matches "estimated duration: 12.345" and captures "12.345"; an exponent or negative sign
     * would not match.
     */
    private val DURATION_PATTERN = Regex("""estimated duration:\s*([0-9]+(?:\.[0-9]+)?)""")
}

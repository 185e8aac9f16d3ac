package com.peldedex.zentetro.platform.record

import io.github.aakira.napier.Napier
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.DataLine
import javax.sound.sampled.TargetDataLine

/**
 * Enumerates the audio capture sources available on the current desktop machine
 * through [javax.sound.sampled.AudioSystem].
 */
internal object DesktopAudioDeviceManager {

    private const val TAG = "DesktopAudioDeviceManager"
    /**
     * Probe format is 44.1 kHz, 16-bit, mono, signed, little-endian. Mixers that reject it are not
     * listed even if they can capture other formats.
     */
    private val probeFormat = AudioFormat(44100f, 16, 1, true, false)

    fun getAvailableInputSources(): List<AudioInputSource> {
        val result = mutableListOf<AudioInputSource>()

        // ── 1. Always add the system default microphone entry ──
        result.add(AudioInputSource("default", "Default Microphone", isDefault = true))

        // ── 2. Every mixer that supports a TargetDataLine in the probe format ──
        val targetInfo = DataLine.Info(TargetDataLine::class.java, probeFormat)
        for (mixerInfo in AudioSystem.getMixerInfo()) {
            try {
                val mixer = AudioSystem.getMixer(mixerInfo)
                if (!mixer.isLineSupported(targetInfo)) continue
                val shortName = mixerInfo.name.trim()
                // Entries are deduplicated by trimmed name, so the first matching mixer wins. A
                // mixer named "default" is skipped because that id is already taken.
                if (result.none { it.id == shortName }) {
                    result.add(AudioInputSource(id = shortName, name = shortName))
                }
            } catch (e: Exception) {
                // A mixer that fails to probe is only logged, and enumeration carries on with the
                // rest.
                Napier.w(tag = TAG) { "Could not probe mixer ${mixerInfo.name}: ${e.message}" }
            }
        }

        // ── 3. System audio capture pseudo-source, when supported ──
        if (SystemAudioCaptureManager.isAvailable()) {
            result.add(
                AudioInputSource(
                    id = AudioInputSource.SYSTEM_AUDIO_ID,
                    name = "System Audio (Meetings, Tabs, Music…)",
                    isSystemAudio = true
                )
            )
        }

        // The list is never empty, and the default entry is always first.
        return result
    }
}

/*
 * Reports whether an audio capture line is open, scanning each mixer's target lines until a
 * TargetDataLine reports open. Any error counts as not in use, so the check returns false rather
 * than throwing.
 */
package com.peldedex.zentetro.platform

import javax.sound.sampled.AudioSystem
import javax.sound.sampled.TargetDataLine

class MicrophoneChecker {
    fun isMicrophoneInUse(): Boolean {
        return try {
            val mixers = AudioSystem.getMixerInfo()
            var isRecording = false

            for (mixerInfo in mixers) {
                try {
                    val mixer = AudioSystem.getMixer(mixerInfo)
                    val lines = mixer.targetLineInfo
                    for (lineInfo in lines) {
                        // A line that can't be obtained counts as closed, and the scan moves on.
                        val isOpen = try {
                            val line = mixer.getLine(lineInfo)
                            line is TargetDataLine && line.isOpen
                        } catch (e: Exception) {
                            false
                        }
                        if (isOpen) {
                            isRecording = true
                            // This break leaves only the line loop; the flag check below ends the
                            // mixer loop.
                            break
                        }
                    }
                } catch (e: Exception) {
                    // A mixer that can't be queried counts as not recording.
                }
                // Stops scanning mixers once an open line has been found.
                if (isRecording) break
            }

            isRecording
        } catch (e: Exception) {
            // A failure to list the mixers also yields false.
            false
        }
    }
}

/*
 * Implements PermissionDelegate for the microphone by probing the Java sound system instead of
 * calling an OS permission API. getPermissionState and providePermission both build the same
 * DataLine.Info from testFormat and then open and close a TargetDataLine. The state comes from
 * which exception, if any, that open throws. openSettingPage picks a settings launcher from
 * os.name, which is read once at construction.
 */
package com.peldedex.zentetro.platform.permissions.delegate

import com.peldedex.zentetro.platform.permissions.model.PermissionState

import io.github.aakira.napier.Napier

import java.awt.Desktop
import java.net.URI

import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.DataLine
import javax.sound.sampled.LineUnavailableException
import javax.sound.sampled.TargetDataLine

/**
 * JVM Desktop implementation for microphone permission.
 *
 * Strategy:
 *  - If no capture line is supported, the state is reported as GRANTED.
 *  - Otherwise a real TargetDataLine is opened and closed:
 *    success == granted, SecurityException == denied,
 *    any other failure == not determined.
 *  - providePermission(): opens the capture line once, ignoring failures.
 */
class DesktopMicrophonePermissionDelegate : PermissionDelegate {

    private val os = System.getProperty("os.name", "").lowercase()

    /**
     * 16 kHz, 16-bit, mono, signed, little-endian PCM. The same format is used both to look up the
     * probe line and to open it.
     */
    private val testFormat = AudioFormat(16_000f, 16, 1, true, false)

    override fun getPermissionState(): PermissionState {
        return try {
            val info = DataLine.Info(TargetDataLine::class.java, testFormat)
            // If no capture line supports testFormat, the result is GRANTED rather than DENIED, so
            // there is nothing left to probe.
            if (!AudioSystem.isLineSupported(info)) PermissionState.GRANTED
            else {
                val line = AudioSystem.getLine(info) as TargetDataLine
                // Opening the line is the actual check, and no audio is ever read from it.
                line.open(testFormat)
                line.close()
                PermissionState.GRANTED
            }
        } catch (e: LineUnavailableException) {
            Napier.w("Microphone permission check failed: ${e.message}")
            PermissionState.NOT_DETERMINED
        } catch (e: SecurityException) {
            Napier.w("Microphone permission denied: ${e.message}")
            PermissionState.DENIED
        } catch (e: Exception) {
            Napier.w("Microphone access error: ${e.message}")
            PermissionState.NOT_DETERMINED
        }
    }

    /**
     * Performs the same open and close as the check, but returns nothing and only logs failures,
     * so any denial is visible only in the log.
     */
    override suspend fun providePermission() {
        // Open and close the capture line once.
        try {
            val info = DataLine.Info(TargetDataLine::class.java, testFormat)
            if (AudioSystem.isLineSupported(info)) {
                val line = AudioSystem.getLine(info) as TargetDataLine
                line.open(testFormat)
                line.close()
            }
        } catch (e: Exception) {
            Napier.w("providePermission microphone: ${e.message}")
        }
    }

    override fun openSettingPage() {
        try {
            when {
                os.contains("mac") -> {
                    Runtime.getRuntime().exec(
                        arrayOf(
                            "open",
                            "x-apple.systempreferences:com.apple.preference.security?Privacy_Microphone"
                        )
                    )
                }
                os.contains("win") -> {
                    if (Desktop.isDesktopSupported()) {
                        Desktop.getDesktop().browse(URI("ms-settings:privacy-microphone"))
                    }
                }
                else -> {
                    Napier.d("openSettingPage: not supported on $os")
                }
            }
        } catch (e: Exception) {
            Napier.w("openSettingPage microphone: ${e.message}")
        }
    }
}

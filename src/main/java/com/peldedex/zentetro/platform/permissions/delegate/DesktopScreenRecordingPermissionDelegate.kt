package com.peldedex.zentetro.platform.permissions.delegate

import com.peldedex.zentetro.platform.permissions.model.PermissionState
import com.peldedex.zentetro.platform.record.SystemAudioCaptureManager

import io.github.aakira.napier.Napier

/**
 * JVM implementation for system-audio (screen recording) permission.
 *
 * On macOS the Swift capture binary is used as the permission source.
 * Other platforms, and macOS without the capture binary, report GRANTED.
 */
class DesktopScreenRecordingPermissionDelegate : PermissionDelegate {

    private val os = System.getProperty("os.name", "").lowercase()

    override fun getPermissionState(): PermissionState {
        // Only macOS is checked; everything else is reported as granted
        if (!os.contains("mac")) return PermissionState.GRANTED
        // Without the capture binary there is no way to check, so GRANTED is returned and capture
        // is not blocked here.
        if (!SystemAudioCaptureManager.isAvailable()) return PermissionState.GRANTED
        return if (SystemAudioCaptureManager.checkScreenRecordingPermission()) {
            PermissionState.GRANTED
        } else {
            PermissionState.DENIED
        }
    }

    override suspend fun providePermission() {
        // The request is only launched, not awaited, so the settings pane opens straight after
        // whether or not a system prompt appears.
        requestViaSwiftBinary()
        openSettingPage()
    }

    // Calls --request on the Swift binary to trigger CGRequestScreenCaptureAccess().
    private fun requestViaSwiftBinary() {
        if (!os.contains("mac")) return
        if (!SystemAudioCaptureManager.isAvailable()) return
        try {
            val binary = SystemAudioCaptureManager.getBinaryFile() ?: return
            // The binary may lack the execute bit after being unpacked, so it is set before each
            // launch.
            binary.setExecutable(true)
            // The process is not waited on and its output is ignored; the result is seen only via
            // a later getPermissionState.
            Runtime.getRuntime().exec(arrayOf(binary.absolutePath, "--request"))
            Napier.d("DesktopScreenRecordingPermissionDelegate: triggered CGRequestScreenCaptureAccess via binary")
        } catch (e: Exception) {
            Napier.w("DesktopScreenRecordingPermissionDelegate: --request launch failed: ${e.message}")
        }
    }

    override fun openSettingPage() {
        try {
            when {
                // Only macOS has a pane to open; on other systems this does nothing.
                os.contains("mac") -> {
                    Runtime.getRuntime().exec(
                        // Opens the Screen Recording pane
                        arrayOf(
                            "open",
                            "x-apple.systempreferences:com.apple.preference.security?Privacy_ScreenCapture"
                        )
                    )
                    Napier.d("DesktopScreenRecordingPermissionDelegate: opened Screen Recording settings")
                }
            }
        } catch (e: Exception) {
            Napier.w("DesktopScreenRecordingPermissionDelegate: openSettingPage failed: ${e.message}")
        }
    }
}

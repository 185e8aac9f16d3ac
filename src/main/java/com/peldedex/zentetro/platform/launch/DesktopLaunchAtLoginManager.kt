package com.peldedex.zentetro.platform.launch

import io.github.aakira.napier.Napier
import java.io.File

/**
 * Starts the app at login on macOS through a per-user LaunchAgent that runs the packaged app with
 * `--background`. Elsewhere, and when not running from an app bundle (development), it does
 * nothing.
 */
class DesktopLaunchAtLoginManager {

    private val agentFile: File
        get() = File(System.getProperty("user.home"), "Library/LaunchAgents/$AGENT_LABEL.plist")

    /** Writes or removes the LaunchAgent; failures are logged, never thrown. */
    fun setEnabled(enabled: Boolean) {
        if (!System.getProperty("os.name", "").lowercase().contains("mac")) return
        runCatching {
            if (!enabled) {
                if (agentFile.exists()) agentFile.delete()
                return
            }
            val executable = bundleExecutable()
            if (executable == null) {
                Napier.d(tag = TAG) { "not running from an app bundle, launch at login not registered" }
                return
            }
            agentFile.parentFile?.mkdirs()
            agentFile.writeText(agentPlist(executable))
        }.onFailure { t ->
            Napier.w(t, tag = TAG) { "could not update launch at login: ${t.message}" }
        }
    }

    /** The running executable when it lies inside a `.app` bundle, else null. */
    private fun bundleExecutable(): String? =
        ProcessHandle.current().info().command().orElse(null)
            ?.takeIf { it.contains(".app/Contents/MacOS/") }

    private fun agentPlist(executable: String): String = """
        <?xml version="1.0" encoding="UTF-8"?>
        <!DOCTYPE plist PUBLIC "-//Apple//DTD PLIST 1.0//EN" "http://www.apple.com/DTDs/PropertyList-1.0.dtd">
        <plist version="1.0">
        <dict>
            <key>Label</key>
            <string>$AGENT_LABEL</string>
            <key>ProgramArguments</key>
            <array>
                <string>${escapeXml(executable)}</string>
                <string>--background</string>
            </array>
            <key>RunAtLoad</key>
            <true/>
        </dict>
        </plist>
    """.trimIndent() + "\n"

    private fun escapeXml(s: String): String =
        s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private companion object {
        const val TAG = "DesktopLaunchAtLoginManager"
        const val AGENT_LABEL = "com.peldedex.zentetro.launcher"
    }
}

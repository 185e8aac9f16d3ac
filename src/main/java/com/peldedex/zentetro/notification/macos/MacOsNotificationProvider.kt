package com.peldedex.zentetro.notification.macos

/**
 * Shows a Notification Center banner through AppleScript's `display notification`.
 */
object MacOsNotificationProvider {
    fun sendNotification(title: String, description: String) {
        // The title and text are placed inside AppleScript string literals, so a quote in them
        // would otherwise end the literal.
        val script = "display notification \"${escape(description)}\" with title \"${escape(title)}\""
        runCatching {
            ProcessBuilder("osascript", "-e", script)
                .redirectErrorStream(true)
                .start()
        }.onFailure { println("Could not show notification: ${it.message}") }
    }

    /** AppleScript string literals escape backslash and double quote. */
    private fun escape(s: String): String = s.replace("\\", "\\\\").replace("\"", "\\\"")
}

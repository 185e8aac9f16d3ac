package com.peldedex.zentetro.notification.linux

/**
 * Shows a desktop notification through `notify-send` (libnotify). Where it is not installed the
 * notification is skipped with a log line.
 */
object LinuxNotificationProvider {
    fun sendNotification(title: String, description: String) {
        runCatching {
            // Arguments go to the process directly, not through a shell, so quotes in the text
            // need no escaping.
            ProcessBuilder("notify-send", "--app-name=ZenteTro", title, description)
                .redirectErrorStream(true)
                .start()
        }.onFailure { println("Could not show notification: ${it.message}") }
    }
}

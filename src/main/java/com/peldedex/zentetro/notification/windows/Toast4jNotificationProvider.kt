package com.peldedex.zentetro.notification.windows

import java.awt.SystemTray
import java.awt.TrayIcon
import java.awt.image.BufferedImage

/**
 * Shows a Windows toast through the system tray: AWT's [TrayIcon.displayMessage] is rendered by
 * Windows as a toast notification. One tray icon is added on first use and kept.
 */
object Toast4jNotificationProvider {
    private var trayIcon: TrayIcon? = null

    @Synchronized
    fun sendNotification(title: String, description: String) {
        runCatching {
            // This is a return from sendNotification itself: no icon is added and nothing is
            // logged.
            if (!SystemTray.isSupported()) return
            // A blank image: the toast itself shows the app's name and text.
            val icon = trayIcon ?: TrayIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "ZenteTro").also {
                it.isImageAutoSize = true
                SystemTray.getSystemTray().add(it)
                // Kept so that later calls reuse one icon instead of adding another to the tray
                // each time. @Synchronized stops two first calls from both adding one.
                trayIcon = it
            }
            icon.displayMessage(title, description, TrayIcon.MessageType.NONE)
        }.onFailure { println("Could not show notification: ${it.message}") }
    }
}

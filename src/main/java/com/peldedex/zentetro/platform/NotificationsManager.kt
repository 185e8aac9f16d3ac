/*
 * Plays a sound, then shows a notification through the provider matching the host OS name prefix;
 * other systems only get a console message.
 */
package com.peldedex.zentetro.platform

import com.peldedex.zentetro.notification.linux.LinuxNotificationProvider
import com.peldedex.zentetro.notification.macos.MacOsNotificationProvider
import com.peldedex.zentetro.notification.windows.Toast4jNotificationProvider
import com.peldedex.zentetro.utils.Sound

class NotificationsManager{
    fun showNotification(title: String, description: String) {
        // The sound plays before the OS check, so unsupported systems still hear it.
        Sound.playSound()

        val hostOs = System.getProperty("os.name")
        when {
            // Prefixes are matched case-sensitively, e.g. "Windows 11" picks this provider.
            hostOs.startsWith("Windows") -> Toast4jNotificationProvider.sendNotification(title, description)
            hostOs.startsWith("Mac") -> MacOsNotificationProvider.sendNotification(title, description)
            hostOs.startsWith("Linux") -> LinuxNotificationProvider.sendNotification(title, description)
            else -> println("Unsupported OS: $hostOs")
        }
    }
}

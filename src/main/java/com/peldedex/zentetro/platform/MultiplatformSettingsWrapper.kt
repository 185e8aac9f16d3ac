/*
 * Creates settings stored in java.util.prefs user-root preferences, so values persist per OS user.
 */
package com.peldedex.zentetro.platform

import com.russhwolf.settings.PreferencesSettings
import com.russhwolf.settings.Settings
import java.util.prefs.Preferences

class MultiplatformSettingsWrapper {
    fun createSettings(): Settings =
        PreferencesSettings(delegate = Preferences.userRoot())
}

package com.peldedex.zentetro.data.local.datasource.setting

import com.russhwolf.settings.ExperimentalSettingsApi
import com.russhwolf.settings.PreferencesSettings
import com.russhwolf.settings.coroutines.FlowSettings
import com.russhwolf.settings.coroutines.toFlowSettings
import java.util.prefs.Preferences

/** Builds the coroutine settings store over the user's Java Preferences, as the plain one is. */
class SettingsFactory {
    /**
     * Keys go straight into the user root node, shared with anything else that writes there under
     * the same OS user.
     */
    @OptIn(ExperimentalSettingsApi::class)
    fun createSettings(): FlowSettings = PreferencesSettings(Preferences.userRoot()).toFlowSettings()
}

package com.peldedex.zentetro.data.local.repository.setting

import com.peldedex.zentetro.data.local.datasource.setting.PreferenceManager
import com.peldedex.zentetro.domain.usecase.features.main.GetAppThemeUseCase
import com.russhwolf.settings.PreferencesSettings
import java.util.prefs.Preferences
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * The Settings toggles and View > Toggle dark mode save through [SettingsRepositoryImpl] into the
 * desktop Preferences store; a restart builds fresh instances over the same store.
 */
class SettingsPersistenceTest {
    private val nodePath = "zentetro-test/settings-${System.nanoTime()}"

    private fun startApp() = SettingsRepositoryImpl(PreferenceManager(PreferencesSettings(Preferences.userRoot().node(nodePath))))

    @AfterTest
    fun removeStore() = Preferences.userRoot().node(nodePath).removeNode()

    @Test
    fun localTogglesAndThemeSurviveARestart() = runBlocking {
        val before = startApp()
        assertFalse(before.getIncludeTimestamp().first())
        assertEquals(null, GetAppThemeUseCase(before, Dispatchers.Unconfined)(Unit).first().getOrNull(), "a fresh profile follows the system theme")

        before.saveIncludeTimestamp(true)
        before.saveLaunchAtLogin(true)
        before.saveAppTheme(1)
        Preferences.userRoot().node(nodePath).flush()

        val after = startApp()
        assertTrue(after.getIncludeTimestamp().first())
        assertTrue(after.getLaunchAtLogin().first())
        assertEquals(true, GetAppThemeUseCase(after, Dispatchers.Unconfined)(Unit).first().getOrNull())

        after.saveAppTheme(0)
        assertEquals(false, GetAppThemeUseCase(startApp(), Dispatchers.Unconfined)(Unit).first().getOrNull())
    }
}

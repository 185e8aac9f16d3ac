package com.peldedex.zentetro.presentation.ui.features.main

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.hasText
import com.peldedex.zentetro.ZenteTroApp
import com.peldedex.zentetro.di.KoinInit
import com.peldedex.zentetro.domain.UserSession
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.platform.AppCommand
import com.peldedex.zentetro.platform.DesktopCommandBus
import com.russhwolf.settings.ExperimentalSettingsApi
import com.russhwolf.settings.PreferencesSettings
import com.russhwolf.settings.Settings
import com.russhwolf.settings.coroutines.FlowSettings
import com.russhwolf.settings.coroutines.toFlowSettings
import java.io.File
import java.nio.file.Files
import java.util.prefs.Preferences
import kotlin.test.Test
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/**
 * Starts the app's real Koin graph (settings in a fresh node, home in a temp folder), shows
 * [ZenteTroApp] for an onboarded user and sends desktop commands on the bound [DesktopCommandBus]:
 * each must reach the main screen's command handler and do what it names.
 */
class MainScreenCommandsTest {
    private val compose = createComposeRule()

    /** Restores after the composition is gone, so its settings listeners detach from a live node. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun after() = restore()
    }).around(compose)

    private val savedHome = System.getProperty("user.home")
    private val savedPrefsRoot = System.getProperty("java.util.prefs.userRoot")
    private val home: File = Files.createTempDirectory("zentetro-home").toFile()
    private lateinit var node: Preferences

    private fun restore() {
        stopKoin()
        UserSession.signOutRequested = false
        node.removeNode()
        System.setProperty("user.home", savedHome)
        if (savedPrefsRoot == null) System.clearProperty("java.util.prefs.userRoot")
        else System.setProperty("java.util.prefs.userRoot", savedPrefsRoot)
        home.deleteRecursively()
    }

    @OptIn(ExperimentalSettingsApi::class, ExperimentalTestApi::class)
    @Test
    fun toggleDarkModeFlipsTheShownThemeAndOpenSettingsShowsSettings() {
        System.setProperty("user.home", home.path)
        System.setProperty("java.util.prefs.userRoot", home.path)
        node = Preferences.userRoot().node("zentetro-commands-test-${System.nanoTime()}")
        val koin = KoinInit().init {
            modules(module {
                single<Settings> { PreferencesSettings(node) }
                single<FlowSettings> { PreferencesSettings(node).toFlowSettings() }
            })
        }
        // No session here: as after a sign-out the user asked for, so the main screen stays
        // instead of sending them to login.
        UserSession.signOutRequested = true
        val settings = koin.get<SettingsRepository>()
        settings.saveUsername("Ada")
        runBlocking { settings.saveAppTheme(0) }
        val bus = koin.get<DesktopCommandBus>()

        compose.setContent { ZenteTroApp() }
        compose.waitUntilAtLeastOneExists(hasText("Write a note"), 20_000)

        // Light shows, so the toggle saves dark; toggled again it saves light.
        bus.send(AppCommand.ToggleDarkMode)
        compose.waitUntil(10_000) { runBlocking { settings.getAppTheme().first() } == 1 }
        bus.send(AppCommand.ToggleDarkMode)
        compose.waitUntil(10_000) { runBlocking { settings.getAppTheme().first() } == 0 }

        bus.send(AppCommand.OpenSettings)
        // "About you" is a row only the settings screen shows.
        compose.waitUntilAtLeastOneExists(hasText("About you"), 10_000)
    }
}

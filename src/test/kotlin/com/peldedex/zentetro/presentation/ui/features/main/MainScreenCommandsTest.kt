package com.peldedex.zentetro.presentation.ui.features.main

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.hasText
import com.peldedex.zentetro.ZenteTroApp
import com.peldedex.zentetro.domain.UserSession
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.platform.AppCommand
import com.peldedex.zentetro.platform.DesktopCommandBus
import com.peldedex.zentetro.testing.ScratchApp
import kotlin.test.Test
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain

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

    private val app = ScratchApp("commands")

    private fun restore() {
        app.close()
        UserSession.signOutRequested = false
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun toggleDarkModeFlipsTheShownThemeAndOpenSettingsShowsSettings() {
        val koin = app.start()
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

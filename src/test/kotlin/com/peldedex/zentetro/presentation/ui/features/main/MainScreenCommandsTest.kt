package com.peldedex.zentetro.presentation.ui.features.main

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.peldedex.zentetro.ZenteTroApp
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.UserSession
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.platform.AppCommand
import com.peldedex.zentetro.platform.DesktopCommandBus
import com.peldedex.zentetro.presentation.ui.features.home.HomeContract
import com.peldedex.zentetro.presentation.ui.features.home.HomeViewModel
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.testing.ScratchApp
import kotlin.test.Test
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDateTime
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.koin.compose.KoinContext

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
        UserSession.userId = null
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

        // Given to the composition, as compose would keep the first test's graph as its default.
        compose.setContent { KoinContext(koin) { ZenteTroApp() } }
        compose.waitUntilAtLeastOneExists(hasText("Write a note"), 20_000)

        // Light shows, so the toggle saves dark; toggled again it saves light.
        bus.send(AppCommand.ToggleDarkMode)
        compose.waitUntil(10_000) { runBlocking { settings.getAppTheme().first() } == 1 }
        // The toggle flips the theme the main view model has loaded, so the next one waits for it.
        val main = koin.get<MainViewModel>()
        compose.waitUntil(10_000) { (main.currentState.appTheme as? ResourceUiState.Success)?.data == true }
        bus.send(AppCommand.ToggleDarkMode)
        compose.waitUntil(10_000) { runBlocking { settings.getAppTheme().first() } == 0 }

        bus.send(AppCommand.OpenSettings)
        // "About you" is a row only the settings screen shows.
        compose.waitUntilAtLeastOneExists(hasText("About you"), 10_000)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aCommandSentWhileANoteIsOpenReachesTheMainScreenUnderIt() {
        val koin = app.start()
        UserSession.signOutRequested = true
        koin.get<SettingsRepository>().saveUsername("Ada")
        // The notes list streams a user's notes: one note of this user, listed without a session.
        UserSession.userId = "user-1"
        runBlocking {
            koin.get<RecordRepository>().insertTextNote("text_note_2026-01-05T09-30.txt", "Groceries", "milk, eggs", LocalDateTime(2026, 1, 5, 9, 30))
            // The first start's privacy prompt was answered, so nothing covers the list.
            koin.get<UserPreferencesRepository>().setAutoDeletePromptShown()
        }
        koin.get<HomeViewModel>().setEvent(HomeContract.Event.GetRecordingsList)
        val bus = koin.get<DesktopCommandBus>()

        compose.setContent { KoinContext(koin) { ZenteTroApp() } }
        compose.waitUntilAtLeastOneExists(hasText("Groceries"), 20_000)
        compose.onNodeWithText("Groceries").performClick()
        // The note's screen is pushed over the main screen: the sidebar is gone.
        compose.waitUntilDoesNotExist(hasText("Write a note"), 10_000)

        bus.send(AppCommand.OpenSettings)
        compose.waitUntilAtLeastOneExists(hasText("About you"), 10_000)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun choosingALabelThenAllNotesShowsEveryNoteAgain() {
        val koin = app.start()
        UserSession.signOutRequested = true
        koin.get<SettingsRepository>().saveUsername("Ada")
        UserSession.userId = "user-1"
        runBlocking {
            val records = koin.get<RecordRepository>()
            val groceries = records.insertTextNote("text_note_2026-01-05T09-30.txt", "Groceries", "milk, eggs", LocalDateTime(2026, 1, 5, 9, 30)).getOrThrow()!!
            records.insertTextNote("text_note_2026-01-06T09-30.txt", "Errands", "post office", LocalDateTime(2026, 1, 6, 9, 30))
            // Groceries alone carries the label.
            koin.get<ZenteTroDatabase>().labelQueries.insertLabel(id = 5, name = "Shopping", created_at = 0)
            koin.get<ZenteTroDatabase>().labelQueries.assignLabelToRecording(groceries.toLong(), 5)
            koin.get<UserPreferencesRepository>().setAutoDeletePromptShown()
        }
        val home = koin.get<HomeViewModel>()
        home.setEvent(HomeContract.Event.GetRecordingsList)

        compose.setContent { KoinContext(koin) { ZenteTroApp() } }
        compose.waitUntilAtLeastOneExists(hasText("Errands"), 20_000)
        // The label tab the sidebar's label command picks when folders v2 is off, then all notes.
        home.setEvent(HomeContract.Event.SelectLabelTab(1, 5))
        compose.waitUntilDoesNotExist(hasText("Errands"), 10_000)
        home.setEvent(HomeContract.Event.SelectLabelTab(0, null))
        compose.waitUntilAtLeastOneExists(hasText("Errands"), 10_000)
        compose.waitUntilAtLeastOneExists(hasText("Groceries"), 10_000)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aSecondWriteNoteCommandShowsAFreshWriteScreen() {
        val koin = app.start()
        UserSession.signOutRequested = true
        koin.get<SettingsRepository>().saveUsername("Ada")
        runBlocking { koin.get<UserPreferencesRepository>().setAutoDeletePromptShown() }
        val bus = koin.get<DesktopCommandBus>()

        compose.setContent { KoinContext(koin) { ZenteTroApp() } }
        compose.waitUntilAtLeastOneExists(hasText("Write a note"), 20_000)
        bus.send(AppCommand.NewNote)
        compose.waitUntilAtLeastOneExists(hasText("Title"), 10_000)
        compose.onNodeWithText("Title").performTextInput("Groceries")
        compose.waitUntilAtLeastOneExists(hasText("Groceries"), 10_000)

        // The second write screen, equal in its arguments, slides in empty over the first's draft.
        bus.send(AppCommand.NewNote)
        compose.waitUntilDoesNotExist(hasText("Groceries"), 10_000)
        compose.waitUntilAtLeastOneExists(hasText("Title"), 10_000)
    }
}

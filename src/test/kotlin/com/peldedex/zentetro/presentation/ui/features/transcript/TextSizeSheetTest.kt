package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cafe.adriel.voyager.navigator.CurrentScreen
import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.FontSize
import com.peldedex.zentetro.navigation.ProvideAppNavigator
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel
import com.peldedex.zentetro.testing.ScratchApp
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDateTime
import org.junit.Rule
import org.koin.compose.KoinContext
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain

/** The app's Koin graph and a note's screen: More > Text size on the note sets the app's stored text size. */
class TextSizeSheetTest {
    private val compose = createComposeRule()
    private val app = ScratchApp("textsize")

    /**
     * The outer rule's after runs last, so the Koin graph closes only once the composition is
     * disposed.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun after() = app.close()
    }).around(compose)

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aSizePickedOnTheNoteIsStoredForTheApp() {
        val koin = app.start()
        val recordings = koin.get<ZenteTroDatabase>().recordingQueries
        recordings.insertRecording(
            id = null, fileName = "recording_2026-01-05.wav", displayName = "Standup", duration = 12.0,
            dateTime = LocalDateTime(2026, 1, 5, 9, 30), transcript = "We ship on Friday.".encodeToByteArray(),
            transcriptionStatus = "completed", retryCount = 0, noteType = "audio", textContent = null,
            transcriptionProgress = 100, shareLinkExists = false, remoteId = null, speakerNames = null,
            speakerNamesPendingSync = false, userNotes = null, userNotesEditedAt = null,
        )
        // id was null, so SQLite picked it. The screen is opened with that id.
        val id = recordings.lastInsertedRecordRowId().executeAsOne().toInt()
        // Koin handed in: koin-compose's default scope is fixed at its first read, and the next test has its own graph.
        compose.setContent { KoinContext(koin) { Navigator(TranscriptScreen(id)) { ProvideAppNavigator(it) { CurrentScreen() } } } }
        // A long wait, since the first composition also loads the note from the database.
        compose.waitUntilAtLeastOneExists(hasText("Standup"), 20_000)
        compose.onNodeWithContentDescription("More options").performClick()
        compose.onNodeWithText("Text size").performClick()
        // The text size sheet appears only after the menu click is processed.
        compose.waitUntilAtLeastOneExists(hasText("Extra Large"), 10_000)
        compose.onNodeWithText("Extra Large").performClick()

        val prefs = koin.get<UserPreferencesRepository>()
        // The stored value is written asynchronously, so it is polled through the preferences
        // flow.
        compose.waitUntil(10_000) { runBlocking { prefs.getFontSizeFlow().first() } == FontSize.EXTRA_LARGE }
        // The global view model of the same graph picks up the stored size, which makes it
        // app-wide rather than per note.
        assertEquals(FontSize.EXTRA_LARGE, koin.get<GlobalViewModel>().currentState.fontSize)
    }
}

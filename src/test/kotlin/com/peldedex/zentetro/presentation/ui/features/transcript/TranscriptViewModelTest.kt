package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.data.local.datasource.organization.OrganizationLocalSource
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.local.repository.insight.InsightRepositoryImpl
import com.peldedex.zentetro.data.local.repository.notes.NoteDraftRepositoryImpl
import com.peldedex.zentetro.data.realtime.RecordingRealtimeCoordinator
import com.peldedex.zentetro.data.remote.RecordingInsightsApiImpl
import com.peldedex.zentetro.data.remote.UserRecordingsApi
import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlags
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.usecase.attendee.SyncRecordingAttendeesUseCase
import com.peldedex.zentetro.domain.usecase.calendar.IsCompanyGroupingEnabledUseCase
import com.peldedex.zentetro.domain.usecase.features.account.GetProfileNameUseCase
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.domain.usecase.features.insight.UpdateSummaryWithNotesUseCase
import com.peldedex.zentetro.domain.usecase.features.record.RequestFullTranscriptionUseCase
import com.peldedex.zentetro.domain.usecase.features.record.SaveRecordingTranscriptUseCase
import com.peldedex.zentetro.domain.usecase.features.record.UpdateUserNotesUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.CompleteTipUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.CheckFeatureAccessUseCase
import com.peldedex.zentetro.platform.audio.AudioPlayer
import com.peldedex.zentetro.platform.email.EmailManager
import com.peldedex.zentetro.platform.export.AudioExportManager
import com.peldedex.zentetro.platform.export.PdfExporter
import com.peldedex.zentetro.platform.rate.RateManager
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData
import com.peldedex.zentetro.testing.inMemoryDatabase
import com.peldedex.zentetro.testing.offlineRecordRepository
import com.russhwolf.settings.coroutines.FlowSettings
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.WildcardType
import kotlin.coroutines.Continuation
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.LocalDateTime

/**
 * The note screen's view model as the app builds it, over a real in-memory database while signed
 * out: a recorded note opens with its transcript and summary, can be renamed and deleted, and
 * a free user editing speakers from the menu, or asking for a partial note's full transcript, is offered the upgrade.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class TranscriptViewModelTest {
    /** The declared result of [method], for a suspend function too (read off its continuation). */
    private fun resultOf(method: Method): Class<*> {
        // On the JVM a suspend function takes a trailing Continuation parameter whose type
        // argument is its result.
        val continuation = method.genericParameterTypes.lastOrNull() as? ParameterizedType
        // With no continuation last, this is a plain function and its return type is the answer.
        if (continuation?.rawType != Continuation::class.java) return method.returnType
        // Continuation<in T> shows as a wildcard with lower bound T. With no lower bound, the
        // upper one is used.
        val type = continuation.actualTypeArguments[0].let { if (it is WildcardType) it.lowerBounds.firstOrNull() ?: it.upperBounds[0] else it }
        // A generic result such as Flow<Int> reduces to its raw class. Anything else, such as a
        // type variable, counts as Any.
        return ((type as? ParameterizedType)?.rawType ?: type) as? Class<*> ?: Any::class.java
    }

    /** Collaborators the note's open path doesn't need: flows stay empty, other calls answer nothing. */
    private inline fun <reified T : Any> quiet(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
            val result = resultOf(method)
            // Object's methods answer first, so the proxy can be printed, hashed and compared.
            when {
                method.name == "toString" -> T::class.java.simpleName
                method.name == "hashCode" -> System.identityHashCode(proxy)
                method.name == "equals" -> proxy === args?.get(0)
                // Checked before Flow, as every StateFlow is a Flow. Every StateFlow, whatever its
                // element type, holds false.
                StateFlow::class.java.isAssignableFrom(result) -> MutableStateFlow(false)
                Flow::class.java.isAssignableFrom(result) -> emptyFlow<Any>()
                // A primitive boolean can't be answered with null, which would throw when unboxed.
                result == Boolean::class.javaPrimitiveType -> false
                // void and Unit functions get Unit. Everything else gets null.
                result == Void.TYPE || result == Unit::class.java -> Unit
                else -> null
            }
        } as T

    /**
     * A fresh in-memory database for each test instance.
     */
    private val db = inMemoryDatabase()

    // No backend runs here and no auth plugin is installed, so nobody is signed in.
    private val offline = createSupabaseClient("http://127.0.0.1:9", "anon") { install(Postgrest) }
    /**
     * Resolves the user through offline, where no one is signed in.
     */
    private val userId = GetUserIdUseCase(offline, Dispatchers.IO)
    /**
     * The record repository the view model and the assertions share, over the same database.
     */
    private val records = offlineRecordRepository(db, offline, quiet(), quiet(), quiet(), quiet())
    /**
     * Insights live in the same database, so the summary recordedNote inserts is the one the
     * screen loads.
     */
    private val insights = InsightRepositoryImpl(RecordingInsightsApiImpl(offline), userId, db)

    /**
     * The quiet billing reports no subscription. fullTranscription can be swapped on its own to
     * stub the full-transcription request.
     */
    private fun viewModel(billing: IBillingRepository = quiet(), fullTranscription: RecordRepository = records): TranscriptViewModel {
        // Live updates are switched off for the note.
        val flags = object : NoteFeatureFlagsProvider {
            override suspend fun current() = NoteFeatureFlags(noteLiveUpdatesEnabled = false)
        }
        // Feature access reads the same billing as the view model, so both see one plan.
        val access = CheckFeatureAccessUseCase(billing, quiet(), quiet(), db, Dispatchers.Unconfined)
        // Arguments are positional and must follow the constructor's order.
        return TranscriptViewModel(
            SaveRecordingTranscriptUseCase(records, Dispatchers.Unconfined), records, AudioPlayer(), quiet(), billing,
            UserPreferencesRepository(quiet<FlowSettings>()), insights, quiet<AnalyticsHelper>(), PdfExporter(),
            AudioExportManager(), AudioRecordingManager(), RateManager(), EmailManager(), quiet(), access, quiet(),
            OrganizationLocalSource(db), quiet(), quiet(), quiet(), IsCompanyGroupingEnabledUseCase(quiet(), quiet(), quiet()),
            userId, quiet(), RecordingRealtimeCoordinator(records, CoroutineScope(Dispatchers.Unconfined)), flags, quiet(),
            GetProfileNameUseCase(offline, Dispatchers.IO), quiet(), quiet(), quiet(),
            SyncRecordingAttendeesUseCase(quiet(), quiet(), flags, quiet(), quiet()),
            UpdateUserNotesUseCase(records, NoteDraftRepositoryImpl(db)), UpdateSummaryWithNotesUseCase(quiet(), insights),
            quiet(), CompleteTipUseCase(quiet()), quiet(), quiet(), RequestFullTranscriptionUseCase(fullTranscription, quiet()), quiet(),
        )
    }

    /** A finished recording of two sentences with its summary, as the server leaves them. */
    private fun recordedNote(): Int = runBlocking {
        db.recordingQueries.insertRecording(
            id = null, fileName = "recording_2026-01-05.wav", displayName = "Standup", duration = 12.0,
            dateTime = LocalDateTime(2026, 1, 5, 9, 30), transcript = "We ship on Friday. Tests are green.".encodeToByteArray(),
            transcriptionStatus = "completed", retryCount = 0, noteType = "audio", textContent = null,
            transcriptionProgress = 100, shareLinkExists = false, remoteId = null, speakerNames = null,
            speakerNamesPendingSync = false, userNotes = null, userNotesEditedAt = null,
        )
        val id = db.recordingQueries.lastInsertedRecordRowId().executeAsOne().toInt()
        // getOrThrow makes a failed insert fail here rather than leaving a later wait to time out.
        insights.insertInsight(id.toLong(), InsightType.SUMMARY, "Release on Friday.").getOrThrow()
        id
    }

    /**
     * Polls the state every 20 ms. After 5 s, withTimeout throws and the test fails.
     */
    private fun until(vm: TranscriptViewModel, check: (TranscriptContract.State) -> Boolean) = runBlocking {
        withTimeout(5_000) { while (!check(vm.currentState)) delay(20) }
    }

    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun aRecordedNoteOpensWithItsTranscriptAndSummary() {
        val id = recordedNote()
        val vm = viewModel()

        // This event loads the note with its transcript and insights.
        vm.setEvent(TranscriptContract.Event.TranscribeRecording(id))

        until(vm) { it.transcriptData != null && it.hasSummary }
        assertEquals("Standup", vm.currentState.recording?.displayName)
        // A transcript stored as plain sentences arrives as PlainText.
        assertEquals("We ship on Friday. Tests are green.", (vm.currentState.transcriptData as TranscriptData.PlainText).text)
        assertEquals("Release on Friday.", vm.currentState.summaryContent)
    }

    @Test
    fun anOpenNoteIsRenamedThenDeleted() {
        val id = recordedNote()
        val vm = viewModel()
        vm.setEvent(TranscriptContract.Event.TranscribeRecording(id))
        until(vm) { it.recording != null }

        // The name is trimmed before it is stored: "  Weekly standup " becomes "Weekly standup".
        vm.setEvent(TranscriptContract.Event.RenameNote("  Weekly standup "))
        until(vm) { it.recording?.displayName == "Weekly standup" }

        vm.setEvent(TranscriptContract.Event.DeleteNote)
        assertEquals(TranscriptContract.Effect.NavigateBack, runBlocking { withTimeout(5_000) { vm.uiEffect.first() } })
        // Deleted: the lookup succeeds but finds no row.
        assertNull(runBlocking { records.getRecording(id).getOrThrow() })
    }

    @Test
    fun aFreeUserEditingSpeakersFromTheMenuIsOfferedTheUpgrade() {
        val id = recordedNote()
        // Billing has started and reports no subscription.
        val unpaid = quiet<IBillingRepository>()
        // Forwards every call to the quiet proxy except isRevenueCatReady. args is null for calls
        // without arguments, hence orEmpty.
        val billing = Proxy.newProxyInstance(IBillingRepository::class.java.classLoader, arrayOf(IBillingRepository::class.java)) { _, method, args ->
            if (method.name == "isRevenueCatReady") MutableStateFlow(true) else method.invoke(unpaid, *args.orEmpty())
        } as IBillingRepository
        val vm = viewModel(billing)
        vm.setEvent(TranscriptContract.Event.TranscribeRecording(id))
        until(vm) { it.recording != null }

        vm.setEvent(TranscriptContract.Event.OnMenuItemClick(NoteMenuItemId.EDIT_SPEAKERS))

        // The upgrade is offered instead of the speaker editor.
        until(vm) { it.showSpeakerRenameUpgrade != null }
        assertFalse(vm.currentState.showMultiSpeakerEditDialog)
    }

    @Test
    fun aFreeUsersTranscribeAgainOnAPartialNoteOffersTheUpgrade() {
        val id = recordedNote()
        // Marks the stored note as a partial transcript.
        db.recordingQueries.updatePartialTranscript(20, "free_file_cap", id)
        // The server's answer to a free user's request for the full transcription.
        val server = Proxy.newProxyInstance(UserRecordingsApi::class.java.classLoader, arrayOf(UserRecordingsApi::class.java)) { _, _, _ -> "upgrade_required" } as UserRecordingsApi
        // Only the full-transcription request goes through the stub server. The note itself still
        // loads from the shared repository.
        val vm = viewModel(fullTranscription = offlineRecordRepository(db, offline, quiet(), quiet(), quiet(), quiet(), api = server))
        vm.setEvent(TranscriptContract.Event.TranscribeRecording(id))
        until(vm) { it.recording != null }

        vm.setEvent(TranscriptContract.Event.OnMenuItemClick(NoteMenuItemId.RETRANSCRIBE))

        // The server's upgrade answer surfaces as the premium dialog.
        until(vm) { it.showEditTranscriptPremiumDialog }
    }
}

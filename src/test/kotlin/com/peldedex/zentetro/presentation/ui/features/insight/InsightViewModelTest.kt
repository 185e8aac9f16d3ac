package com.peldedex.zentetro.presentation.ui.features.insight

import com.aallam.openai.api.core.Usage
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.remote.UsageApiImpl
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlags
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.domain.model.usage.UsageCounterState
import com.peldedex.zentetro.domain.model.usage.UsageCounterType
import com.peldedex.zentetro.domain.repository.local.insight.InsightGeneratorRepository
import com.peldedex.zentetro.domain.repository.local.insight.InsightRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.tips.TipsRepository
import com.peldedex.zentetro.domain.repository.local.usage.AiPoweredRecordingRepository
import com.peldedex.zentetro.domain.repository.local.usage.UsageRepository
import com.peldedex.zentetro.domain.usecase.features.account.GetProfileNameUseCase
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.CompleteTipUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.CheckFeatureAccessUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.MarkRecordingAiPoweredUseCase
import com.peldedex.zentetro.platform.export.PdfExporter
import com.peldedex.zentetro.testing.fake
import com.russhwolf.settings.coroutines.FlowSettings
import database.Recording
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.LocalDateTime

/**
 * Generating an insight for a note through the view model: the streamed text is shown and saved,
 * unless a free user has used up the AI-powered notes of the period.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class InsightViewModelTest {
    private val calls = mutableListOf<Pair<String, List<Any?>>>()

    /** An implementation of [T] whose calls are noted and answered by [answer]. */
    private inline fun <reified T : Any> noted(noinline answer: (String, Array<Any?>) -> Any? = { _, _ -> Unit }): T =
        fake { name, args -> calls += name to args.toList(); answer(name, args) }

    private val note = Recording(
        id = 5, fileName = "recording_2026-01-05.wav", displayName = "Standup", duration = 12.0,
        dateTime = LocalDateTime(2026, 1, 5, 9, 30), transcript = "We ship on Friday.".encodeToByteArray(),
        transcriptionStatus = "completed", retryCount = 0, noteType = "audio", textContent = null,
        transcriptionProgress = 100, shareLinkExists = false, remoteId = null, audioDeleted = false,
        linkedAccountId = null, speakerNames = null, speakerNamesPendingSync = false, userNotes = null,
        userNotesEditedAt = null, transcribedSeconds = null, partialReason = null,
    )

    /** The model streams the whole text so far with each chunk, as chat-proxy does. */
    private val generator = object : InsightGeneratorRepository {
        override suspend fun generateInsight(transcript: String, insightType: InsightType, targetLanguage: String?, userNotes: String?) =
            flowOf("- Ship" to Usage(), "- Ship on Friday" to Usage()).also { calls += "generateInsight" to listOf(insightType, targetLanguage) }

        override suspend fun generateCustomInsight(transcript: String, customPrompt: String, customTitle: String) =
            flowOf("Friday" to Usage())
    }

    /**
     * The view model as the app builds it, for a free user whose AI-powered notes stand at [used]
     * of 3: for key points, or, as CustomInsightScreen opens it, for a custom prompt (title to text),
     * or as [screen] opens it.
     */
    private fun viewModel(used: Double, customPrompt: Pair<String, String>? = null, screen: InsightScreen? = null): InsightViewModel {
        val billing = noted<IBillingRepository> { _, _ -> MutableStateFlow(false) }
        val counter = UsageCounterState(UsageCounterType.AI_POWERED_RECORDINGS, used, 3.0, 0L, Long.MAX_VALUE)
        val usage = noted<UsageRepository> { name, _ -> if (name == "getCounter") counter else Unit }
        val aiPowered = noted<AiPoweredRecordingRepository> { name, _ -> if (name == "isRecordingAiPowered") false else Unit }
        // No backend runs here and no auth plugin is installed, so nobody is signed in.
        val offline = createSupabaseClient("http://127.0.0.1:9", "anon") { install(Postgrest) }
        return InsightViewModel(
            recordingId = "5",
            insightTypePassed = screen?.insightType ?: if (customPrompt != null) InsightType.SUMMARY else InsightType.KEY_POINTS,
            targetLanguagePassed = screen?.targetLanguage,
            customPromptText = customPrompt?.second,
            customPromptTitle = customPrompt?.first,
            insightRepository = noted<InsightRepository> { name, _ -> if (name.startsWith("getInsightBy")) flowOf(null) else Unit },
            insightGeneratorRepository = generator,
            preferenceRepository = UserPreferencesRepository(noted<FlowSettings>()),
            recordRepository = noted<RecordRepository> { name, _ -> if (name.startsWith("getRecording")) note else error("unexpected $name") },
            billingRepository = billing,
            pdfExporter = PdfExporter(),
            checkFeatureAccessUseCase = CheckFeatureAccessUseCase(billing, usage, aiPowered, noted<ZenteTroDatabase>(), Dispatchers.Unconfined),
            markRecordingAiPoweredUseCase = MarkRecordingAiPoweredUseCase(aiPowered, usage, UsageApiImpl(offline), GetUserIdUseCase(offline, Dispatchers.IO)),
            noteFeatureFlagsProvider = object : NoteFeatureFlagsProvider {
                override suspend fun current() = NoteFeatureFlags(speakerNamesUiEnabled = false)
            },
            getProfileNameUseCase = GetProfileNameUseCase(offline, Dispatchers.IO),
            completeTipUseCase = CompleteTipUseCase(noted<TipsRepository>()),
        )
    }

    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun aMissingInsightIsGeneratedShownAndSaved() {
        val vm = viewModel(used = 2.0)

        runBlocking { withTimeout(5_000) { while (calls.none { it.first.startsWith("insertInsight") }) delay(20) } }
        assertEquals("- Ship on Friday", vm.currentState.currentInsight)
        assertEquals("Standup", vm.currentState.recordingName)
        val insert = calls.first { it.first.startsWith("insertInsight") }.second
        assertEquals(listOf<Any?>(5L, InsightType.KEY_POINTS, "- Ship on Friday", null), insert.take(4))
        assertTrue(calls.any { it.first == "markRecordingAiPowered" })
    }

    @Test
    fun aCustomPromptRunsAndIsSavedUnderItsTitle() {
        val vm = viewModel(used = 0.0, customPrompt = "Dates" to "List the dates mentioned")

        runBlocking { withTimeout(5_000) { while (calls.none { it.first.startsWith("insertInsight") }) delay(20) } }
        assertEquals("Friday", vm.currentState.currentInsight)
        // A custom prompt's result is kept as a summary row keyed by the prompt's title.
        val insert = calls.first { it.first.startsWith("insertInsight") }.second
        assertEquals(listOf<Any?>(5L, InsightType.SUMMARY, "Friday", "custom:Dates"), insert.take(4))
    }

    @Test
    fun deletingACustomInsightRemovesOnlyTheRowSavedUnderItsTitle() {
        val vm = viewModel(used = 0.0, customPrompt = "Dates" to "List the dates mentioned")
        runBlocking { withTimeout(5_000) { while (calls.none { it.first.startsWith("insertInsight") }) delay(20) } }

        vm.setEvent(InsightContract.Event.OnDelete)

        runBlocking { withTimeout(5_000) { while (calls.none { it.first.startsWith("deleteInsight") }) delay(20) } }
        val delete = calls.first { it.first.startsWith("deleteInsight") }.second
        assertEquals(listOf<Any?>(5L, InsightType.SUMMARY, "custom:Dates"), delete.take(3))
    }

    @Test
    fun aLanguagePickedFromTheTranslateSheetGivesATranslationSavedUnderThatLanguage() {
        // RegenerateLanguageScreen is the insight screen it delegates to.
        val regenerate = RegenerateLanguageScreen(recordingId = 5, targetLanguageCode = "de")
        val screen = regenerate.javaClass.declaredFields.single { it.type == InsightScreen::class.java }
            .apply { isAccessible = true }.get(regenerate) as InsightScreen
        viewModel(used = 0.0, screen = screen)

        runBlocking { withTimeout(5_000) { while (calls.none { it.first.startsWith("insertInsight") }) delay(20) } }
        // Only a translate request carries the language into the prompt.
        assertEquals(listOf<Any?>(InsightType.TRANSLATE, "de"), calls.first { it.first == "generateInsight" }.second)
        val insert = calls.first { it.first.startsWith("insertInsight") }.second
        assertEquals(listOf<Any?>(5L, InsightType.TRANSLATE, "- Ship on Friday", "de"), insert.take(4))
    }

    @Test
    fun aFreeUserAtTheLimitGetsTheUpgradePromptInstead() {
        val vm = viewModel(used = 3.0)

        runBlocking { withTimeout(5_000) { while (vm.currentState.featureAccessResult == null) delay(20) } }
        assertEquals(FeatureAccessResult.AiRecordingLimitReached(used = 3.0, limit = 3.0), vm.currentState.featureAccessResult)
        assertTrue(calls.none { it.first.startsWith("insertInsight") })
        assertEquals("", vm.currentState.currentInsight)
    }
}

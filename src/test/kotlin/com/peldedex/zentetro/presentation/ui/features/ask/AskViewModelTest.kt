package com.peldedex.zentetro.presentation.ui.features.ask

import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.data.local.repository.ask.AskHistoryRepositoryImpl
import com.peldedex.zentetro.data.local.repository.ask.AskRepositoryImpl
import com.peldedex.zentetro.data.remote.ask.AskApiImpl
import com.peldedex.zentetro.data.remote.chatproxy.AccessTokenProvider
import com.peldedex.zentetro.domain.model.ask.AskMessageRole
import com.peldedex.zentetro.domain.model.ask.AskMessageStatus
import com.peldedex.zentetro.domain.model.ask.AskOrigin
import com.peldedex.zentetro.domain.model.flags.AskFeatureFlags
import com.peldedex.zentetro.domain.model.flags.AskFeatureFlagsProvider
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlags
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.repository.feedback.NoteFeedbackRepository
import com.peldedex.zentetro.domain.repository.local.insight.FavouriteInsightPrefs
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.tips.TipsRepository
import com.peldedex.zentetro.domain.usecase.features.ask.AskQuotaStore
import com.peldedex.zentetro.domain.usecase.features.ask.GetAskQuotaUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.CompleteTipUseCase
import com.peldedex.zentetro.testing.fake
import com.peldedex.zentetro.testing.inMemoryDatabase
import com.sun.net.httpserver.HttpServer
import io.github.jan.supabase.createSupabaseClient
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpTimeout
import java.net.InetSocketAddress
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeoutOrNull

/** Asking across the notes of a folder: the question goes to the ask-anything function and the streamed answer is shown. */
@OptIn(ExperimentalCoroutinesApi::class)
class AskViewModelTest {
    /**
     * Bodies of questions the server answered with 200. A refused question is never added.
     */
    private val questions = mutableListOf<String>()
    /**
     * Set before Send to make the server answer questions with 429.
     */
    private var failing = false

    /** Streams a cited answer to a question, or a rate-limit error while [failing]; other calls (quota) fail. */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // One handler serves every path. A body without a "question" field gets a 500, so quota
        // and other side calls always fail, even while failing is set.
        createContext("/") { exchange ->
            val request = exchange.requestBody.readBytes().decodeToString()
            val (status, type, body) = when {
                !request.contains("\"question\"") -> Triple(500, "application/json", """{"error":"down"}""")
                // The code field is what the view model logs as the failure code, which is why the
                // test expects "rate_limited".
                failing -> Triple(429, "application/json", """{"error":"rate_limited","code":"rate_limited"}""")
                else -> {
                    questions += request
                    // This is a server-sent event stream. Source 1 maps to local recording 7. The
                    // two deltas join to "We ship on Friday [1].", and done closes the answer.
                    Triple(
                        200, "text/event-stream",
                        "event: sources\ndata: {\"sources\":[{\"n\":1,\"localRecordingId\":7,\"title\":\"Kickoff\"}]}\n\n" +
                            "event: delta\ndata: {\"delta\":\"We ship \"}\n\n" +
                            "event: delta\ndata: {\"delta\":\"on Friday [1].\"}\n\n" +
                            "event: done\ndata: {}\n\n",
                    )
                }
            }
            // The Content-Length uses the byte count, not the character count.
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", type)
            // A fixed length sends the whole stream in one response, with no incremental flushing.
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        // Port 0 picks a free port, and the url below reads the chosen one back.
        start()
    }
    /**
     * The same address serves as both the Supabase URL and the ask API's base.
     */
    private val url = "http://127.0.0.1:${server.address.port}"

    private val failures = mutableListOf<String>()

    private fun viewModel(): AskViewModel {
        val database = inMemoryDatabase()
        val askFlags = object : AskFeatureFlagsProvider {
            override suspend fun current() = AskFeatureFlags(enabled = true, historySync = false)
        }
        val api = AskApiImpl(
            HttpClient(CIO) { install(HttpTimeout) },
            object : AccessTokenProvider {
                override suspend fun currentAccessTokenOrNull(): String? = "token"
            },
            createSupabaseClient(url, "anon") {},
            url,
        )
        // One store is shared by the repository and the quota use case, so both see the same
        // quota.
        val store = AskQuotaStore()
        val askRepository = AskRepositoryImpl(database, api, store)
        // Folder 3 is what the question must carry as "folderIds":[3].
        return AskViewModel(
            origin = AskOrigin.Folder(3L, "Sales"),
            initialThreadId = null,
            startVoice = false,
            askRepository = askRepository,
            historyRepository = AskHistoryRepositoryImpl(database, api, askFlags, Dispatchers.Unconfined),
            getAskQuota = GetAskQuotaUseCase(askRepository, store),
            labelRepository = fake<LabelRepository> { _, _ -> flowOf(emptyList<Nothing>()) },
            recordRepository = fake<RecordRepository>(),
            userPrefs = fake<FavouriteInsightPrefs> { _, _ -> "" },
            isSubscribed = MutableStateFlow(false),
            askFlags = askFlags,
            noteFlags = object : NoteFeatureFlagsProvider {
                override suspend fun current() = NoteFeatureFlags()
            },
            feedbackRepository = fake<NoteFeedbackRepository>(),
            analytics = object : UnifiedAnalyticsHelper() {
                override fun logAskScreenViewed(origin: String, range: String, folderCount: Int, hasThread: Boolean) = Unit
                override fun logAskQuestionSent(
                    origin: String, range: String, folderCount: Int,
                    isFollowUp: Boolean, charsBucket: String, voice: Boolean,
                ) = Unit
                override fun logAskAnswerReceived(
                    notesRead: Int, notesInScopeBucket: String, truncated: Boolean,
                    citations: Int, firstTokenMsBucket: String, replayed: Boolean,
                ) = Unit
                // Only failure codes are recorded. The other analytics hooks do nothing.
                override fun logAskAnswerFailed(code: String) { failures += code }
            },
            completeTip = CompleteTipUseCase(fake<TipsRepository>()),
        )
    }

    /**
     * This waits up to 10 s for a matching state. On timeout it fails with the state, the
     * questions and the failures, to show what went wrong.
     */
    private fun AskViewModel.await(until: (AskContract.State) -> Boolean) =
        runBlocking { withTimeoutOrNull(10_000) { uiState.first(until) } }
            ?: error("state: $currentState, questions: $questions, failures: $failures")

    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() {
        Dispatchers.resetMain()
        // stop(0) closes the server at once. Each test instance starts its own.
        server.stop(0)
    }

    @Test
    fun aQuestionAboutAFolderIsAnsweredWithItsSource() {
        val vm = viewModel()
        vm.setEvent(AskContract.Event.TextChanged("When do we ship?"))
        vm.setEvent(AskContract.Event.Send)

        // The wait holds until sending has finished and the assistant's message is marked SENT.
        val state = vm.await { s -> !s.isSending && s.messages.any { it.status == AskMessageStatus.SENT && it.role == AskMessageRole.ASSISTANT } }
        assertEquals(
            listOf(AskMessageRole.USER to "When do we ship?", AskMessageRole.ASSISTANT to "We ship on Friday [1]."),
            state.messages.map { it.role to it.text },
        )
        assertEquals(listOf(7), state.messages.last().sources.map { it.localRecordingId })
        // The input field is cleared once the question is sent.
        assertEquals("", state.text)
        // The question is scoped to the folder the screen was opened from.
        assertTrue(questions.single().contains("When do we ship?"))
        assertTrue(questions.single().contains("\"folderIds\":[3]"))
    }

    @Test
    fun aRefusedQuestionShowsItsError() {
        val vm = viewModel()
        // This is set after the view model is built, so only the question itself is refused.
        failing = true
        vm.setEvent(AskContract.Event.TextChanged("Summarise"))
        vm.setEvent(AskContract.Event.Send)
        val failed = vm.await { s -> !s.isSending && s.messages.any { it.status == AskMessageStatus.FAILED } }
        assertEquals(listOf("rate_limited"), failures)
        // The assistant's placeholder is kept, empty and marked failed, after the user's message.
        assertEquals(listOf(AskMessageRole.USER to "Summarise", AskMessageRole.ASSISTANT to ""), failed.messages.map { it.role to it.text })
        assertTrue(failed.messages.last().error != null)
        assertEquals("", failed.text)
        // The screen keeps the folder it was opened from, so its title and suggestions are the folder's.
        assertEquals(AskOrigin.Folder(3L, "Sales"), failed.origin)
    }
}

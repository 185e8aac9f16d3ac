package com.peldedex.zentetro.data.local.repository

import com.aallam.openai.api.chat.ChatMessage
import com.aallam.openai.api.core.Role
import com.peldedex.zentetro.data.remote.chatproxy.AccessTokenProvider
import com.peldedex.zentetro.data.remote.chatproxy.ChatProxyClient
import com.peldedex.zentetro.domain.model.chat.ChatMessageStatus
import com.peldedex.zentetro.domain.model.flags.AskFeatureFlags
import com.peldedex.zentetro.domain.model.flags.AskFeatureFlagsProvider
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.testing.fake
import com.peldedex.zentetro.testing.inMemoryDatabase
import com.russhwolf.settings.coroutines.FlowSettings
import com.sun.net.httpserver.HttpServer
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import com.peldedex.zentetro.data.remote.UserStatsApiImpl
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import java.net.InetSocketAddress
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking

class ChatMessageRepositoryTest {
    private val requests = mutableListOf<String>()
    private var failing = false
    private var usageFails = false

    /** Answers every request with "Hel" + "lo" as SSE deltas, or with a 500 while [failing]. */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests += exchange.requestBody.readBytes().decodeToString()
            val (status, body) = if (failing) 500 to """{"error":"boom","message":"down"}""" else 200 to
                "event: delta\ndata: {\"delta\":\"Hel\"}\n\nevent: delta\ndata: {\"delta\":\"lo\"}\n\nevent: done\ndata: " +
                    (if (usageFails) "{\"usage\":{\"promptTokens\":1,\"completionTokens\":2,\"totalTokens\":3}}" else "{}") + "\n\n"
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", if (failing) "application/json" else "text/event-stream")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        // The user_stats table and usage RPCs: no model row, nothing to report; the RPCs fail while
        // [usageFails].
        createContext("/rest/v1/") { exchange ->
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (usageFails && "/rpc/" in exchange.requestURI.path) 500 else 200, 2)
            exchange.responseBody.use { it.write("[]".toByteArray()) }
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}"

    @AfterTest
    fun stopServer() = server.stop(0)

    private fun repository(): ChatMessageRepository {
        val database = inMemoryDatabase()
        val preferences = UserPreferencesRepository(fake<FlowSettings>())
        return ChatMessageRepository(
            chatProxyClient = ChatProxyClient(HttpClient(CIO), object : AccessTokenProvider {
                override suspend fun currentAccessTokenOrNull(): String? = null
            }, url),
            askFeatureFlags = object : AskFeatureFlagsProvider {
                override suspend fun current() = AskFeatureFlags()
            },
            userPreferencesRepository = preferences,
            coinRepository = CoinRepository(preferences),
            analyticsHelper = fake(),
            billingRepository = fake(),
            userStatsApi = UserStatsApiImpl(createSupabaseClient(url, "anon") { install(Postgrest) }),
            coroutineDispatcher = Dispatchers.IO,
            getUserIdUseCase = object : GetUserIdUseCase(createSupabaseClient(url, "anon") {}, Dispatchers.IO) {
                override suspend fun block(param: Unit): String? = "user-1"
            },
            database = database,
        )
    }

    private suspend fun ChatMessageRepository.shown(chatId: String) =
        getMessagesStream(chatId).first().map { Triple(it.role, it.content, it.status) }

    @Test
    fun firstQuestionIsStoredWithItsStreamedReplyAndTheTranscriptStaysHidden() = runBlocking {
        val repository = repository()
        repository.sendMessage("chat-1", "What was decided?", "We ship Friday.", true).getOrThrow()

        assertEquals(
            listOf(
                Triple(Role.User, "What was decided?", ChatMessageStatus.SENT),
                Triple(Role.Assistant, "Hello", ChatMessageStatus.SENT),
            ),
            repository.shown("chat-1"),
        )
        assertTrue(requests.single().contains("Here is the transcript to reference: We ship Friday."))
        assertEquals(emptyList(), repository.shown("chat-2"))
        assertEquals(1L, repository.getNumberOfMessages().first())
    }

    @Test
    fun failedReplyIsMarkedAndRetryReplacesIt() = runBlocking {
        val repository = repository()
        failing = true
        assertTrue(repository.sendMessage("chat-1", "Summary?", "Notes.", true).isFailure)
        assertEquals(ChatMessageStatus.FAILED, repository.shown("chat-1").last().third)

        failing = false
        assertTrue(repository.retrySendMessage("chat-1").isSuccess)
        assertEquals(
            listOf(
                Triple(Role.User, "Summary?", ChatMessageStatus.SENT),
                Triple(Role.Assistant, "Hello", ChatMessageStatus.SENT),
            ),
            repository.shown("chat-1"),
        )
        // The failed reply is not sent back to the model.
        assertTrue(!requests.last().contains("\"role\":\"assistant\""))
    }

    @Test
    fun completedReplyStaysSentWhenUsageReportFails() = runBlocking {
        val repository = repository()
        usageFails = true
        assertTrue(repository.sendMessage("chat-1", "Summary?", "Notes.", true).isSuccess)
        assertEquals(Triple(Role.Assistant, "Hello", ChatMessageStatus.SENT), repository.shown("chat-1").last())
    }

    @Test
    fun sharedNoteAnswerCompletesWhenUsageReportFails() = runBlocking {
        usageFails = true
        val history = listOf(ChatMessage(role = Role.User, content = "Summary?"))
        assertEquals("Hello", repository().askSharedNote("Notes.", history).toList().joinToString(""))
    }
}

package com.peldedex.zentetro.data.local.repository

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOne
import com.aallam.openai.api.chat.ChatMessage
import com.aallam.openai.api.core.Role
import com.aallam.openai.api.core.Usage
import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.data.remote.UserStatsApi
import com.peldedex.zentetro.data.remote.chatproxy.ChatProxyClient
import com.peldedex.zentetro.data.remote.chatproxy.ChatProxyException
import com.peldedex.zentetro.data.remote.chatproxy.ChatProxyMessage
import com.peldedex.zentetro.data.remote.chatproxy.ChatProxyRequest
import com.peldedex.zentetro.data.remote.chatproxy.toAskErrorOrNull
import com.peldedex.zentetro.data.remote.chatproxy.toChatProxyMessages
import com.peldedex.zentetro.data.remote.chatproxy.ChatProxyChunk
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.ask.AskQuota
import com.peldedex.zentetro.domain.model.chat.ChatMessageStatus
import com.peldedex.zentetro.domain.model.flags.AskFeatureFlagsProvider
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import database.ChatMessageEntity
import database.ChatMessageEntityQueries
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Clock
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import kotlinx.datetime.TimeZone

/** System prompt for chats about a transcript. */
private const val TRANSCRIPT_ASSISTANT_PROMPT =
  "You are an assistant specialized in analyzing transcripts. Provide concise and relevant responses based on the transcript content."

/** Wraps the transcript as reference context for the model. */
internal fun transcriptContext(transcript: String): String =
  "Here is the transcript to reference: $transcript"

/**
 * Builds the proxy request for a chat turn; [purpose] and [tz] are only sent when [askOn] is set.
 */
public fun buildChatRequest(
  askOn: Boolean,
  modelId: String,
  messages: List<ChatProxyMessage>,
  stream: Boolean,
  tz: String,
  purpose: String = "note_chat",
): ChatProxyRequest =
  ChatProxyRequest(
    model = modelId,
    messages = messages,
    stream = stream,
    purpose = if (askOn) purpose else null,
    tz = if (askOn) tz else null,
  )

/**
 * With [askOn], maps [e] to its [com.peldedex.zentetro.domain.model.ask.AskError] when there is one;
 * otherwise returns [e] unchanged.
 */
public fun mapChatProxyFailure(e: ChatProxyException, askOn: Boolean): Exception =
  if (askOn) e.toAskErrorOrNull() ?: e else e

/** Fallback model when no model id is stored for the user. */
private const val DEFAULT_MODEL_ID = "gpt-6-luna"

/** Asks the model for a title once the first answer of a chat is in. */
private const val TITLE_PROMPT =
  "Give this conversation a short title of at most five words. Answer with the title only."

/**
 * The note chat: messages stored per chat in the local database, questions sent to the chat-proxy
 * and the streamed replies saved as they arrive.
 */
class ChatMessageRepository(
  private val chatProxyClient: ChatProxyClient,
  private val askFeatureFlags: AskFeatureFlagsProvider,
  private val userPreferencesRepository: UserPreferencesRepository,
  private val coinRepository: CoinRepository,
  private val analyticsHelper: AnalyticsHelper,
  private val billingRepository: IBillingRepository,
  private val userStatsApi: UserStatsApi,
  private val coroutineDispatcher: CoroutineDispatcher,
  private val getUserIdUseCase: GetUserIdUseCase,
  database: ZenteTroDatabase,
) {

  internal val chatMessageQueries: ChatMessageEntityQueries = database.chatMessageEntityQueries

  /** Null until the first reply reports a quota. */
  internal val _latestQuota = MutableStateFlow<AskQuota?>(null)

  /** The Ask quota reported with the latest finished reply. */
  val latestQuota: Flow<AskQuota> = _latestQuota.filterNotNull()

  /** The chat's messages oldest first, without the context messages. */
  fun getMessagesStream(chatId: String): Flow<List<ChatMessageEntity>> =
    ChatMessageRepositoryGetMessagesStreamInlinedMap1(
      chatMessageQueries.getChatMessagesWithChatId(chatId).asFlow().mapToList(coroutineDispatcher)
    )

  /** Number of questions sent over all chats. */
  fun getNumberOfMessages(): Flow<Long> =
    chatMessageQueries.countAllChatMessages(Role.User, ChatMessageStatus.SENT).asFlow()
      .mapToOne(coroutineDispatcher)

  /**
   * Stores [text] as the user's question and saves the streamed reply. The first message of a chat
   * also stores the system prompt and the [transcript] as context messages.
   */
  suspend fun sendMessage(
    chatId: String,
    text: String,
    transcript: String?,
    isFirstMessage: Boolean,
  ): Result<Unit> {
    withContext(coroutineDispatcher) {
      if (isFirstMessage) {
        insert(chatId, TRANSCRIPT_ASSISTANT_PROMPT, Role.System, ChatMessageStatus.CONTEXT)
        if (transcript != null) {
          insert(chatId, transcriptContext(transcript), Role.System, ChatMessageStatus.CONTEXT)
        }
      }
      insert(chatId, text, Role.User, ChatMessageStatus.SENT)
    }
    return sendReceiveAndSaveAI(chatId)
  }

  /** Drops the chat's failed replies and asks again. */
  suspend fun retrySendMessage(chatId: String): Result<Unit> {
    withContext(coroutineDispatcher) {
      chatMessageQueries.getChatMessagesWithChatIdAndStatus(chatId, ChatMessageStatus.FAILED)
        .executeAsList()
        .forEach { chatMessageQueries.deleteChatMessage(it.id) }
    }
    return sendReceiveAndSaveAI(chatId)
  }

  /** Asks the model for a short title for the chat so far. */
  suspend fun generateTitleFromChat(chatId: String): Result<String> = runCatching {
    val messages = history(chatId) + ChatMessage(role = Role.User, content = TITLE_PROMPT)
    val request = buildChatRequest(askOn = false, modelId(), messages.toChatProxyMessages(), false, tz())
    chatProxyClient.complete(request).content.trim().trim('"')
  }

  /**
   * Answers about a shared note's [transcript] after [history]; nothing is stored. Each emit is
   * only the text the latest chunk added.
   */
  fun askSharedNote(transcript: String, history: List<ChatMessage>): Flow<String> = flow {
    val messages = listOf(
      ChatMessage(role = Role.System, content = TRANSCRIPT_ASSISTANT_PROMPT),
      ChatMessage(role = Role.System, content = transcriptContext(transcript)),
    ) + history
    var sent = ""
    streamUnsavedReply(messages).collect { answer ->
      emit(answer.removePrefix(sent))
      sent = answer
    }
  }

  /** Streams the answer to [messages] without storing it; each emit is the whole answer so far. */
  internal fun streamUnsavedReply(messages: List<ChatMessage>): Flow<String> = flow {
    val askOn = askFeatureFlags.current().enabled
    val request = buildChatRequest(askOn, modelId(), messages.toChatProxyMessages(), true, tz())
    val answer = AtomicReference<String?>("")
    val tokenUsage = AtomicReference<Usage?>(null)
    try {
      chatProxyClient.stream(request)
        .collect(ChatMessageRepositoryStreamUnsavedReply11<ChatProxyChunk>(answer, this, tokenUsage, this@ChatMessageRepository))
    } catch (e: ChatProxyException) {
      throw mapChatProxyFailure(e, askOn)
    }
    tokenUsage.get()?.let { runCatching { reportUsage(it) } }
  }

  /**
   * Sends the chat's sent and context messages and writes the reply into a new assistant message
   * as it streams; the message ends SENT, or FAILED when the request fails.
   */
  private suspend fun sendReceiveAndSaveAI(chatId: String): Result<Unit> {
    val askOn = askFeatureFlags.current().enabled
    val messages = withContext(coroutineDispatcher) { history(chatId) }
    val assistantMessageId = withContext(coroutineDispatcher) {
      insert(chatId, "", Role.Assistant, ChatMessageStatus.LOADING)
    }
    val assistantMessage = AtomicReference<String?>("")
    val tokenUsage = AtomicReference<Usage?>(null)
    return try {
      val request = buildChatRequest(askOn, modelId(), messages.toChatProxyMessages(), true, tz())
      chatProxyClient.stream(request).collect(
        ChatMessageRepositorySendReceiveAndSaveAIClosure2<ChatProxyChunk>(
          assistantMessage, this, assistantMessageId, tokenUsage
        )
      )
      chatMessageQueries.updateChatMessageStatus(ChatMessageStatus.SENT, assistantMessageId)
      tokenUsage.get()?.let { runCatching { reportUsage(it) } }
      Result.success(Unit)
    } catch (e: Exception) {
      chatMessageQueries.updateChatMessageStatus(ChatMessageStatus.FAILED, assistantMessageId)
      Result.failure(if (e is ChatProxyException) mapChatProxyFailure(e, askOn) else e)
    }
  }

  /** The chat's sent and context messages, oldest first, as model messages. */
  private fun history(chatId: String): List<ChatMessage> =
    chatMessageQueries.getChatMessagesWithChatId(chatId).executeAsList()
      .filter { it.status == ChatMessageStatus.SENT || it.status == ChatMessageStatus.CONTEXT }
      .map { ChatMessage(role = it.role, content = it.content) }

  /** Inserts a message and returns its new id. */
  private fun insert(chatId: String, content: String, role: Role, status: ChatMessageStatus): String {
    val id = Uuid.random().toString()
    chatMessageQueries.insertChatMessage(id, content, role, Clock.System.now(), chatId, status)
    return id
  }

  private suspend fun userId(): String =
    getUserIdUseCase(Unit).getOrNull() ?: throw IllegalStateException("User not logged in")

  private suspend fun modelId(): String = userStatsApi.fetchModelId(userId()) ?: DEFAULT_MODEL_ID

  private suspend fun reportUsage(usage: Usage) = userStatsApi.updateTokensConsumed(userId(), usage)

  private fun tz(): String = TimeZone.currentSystemDefault().id
}

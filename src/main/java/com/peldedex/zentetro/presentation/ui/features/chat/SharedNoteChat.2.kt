/*
 * Runs a question-and-answer chat over a note someone shared, keeping all chat state outside the
 * class and reaching it only through the read and write lambdas. start clears that state and
 * fetches the title. send, retry and newChat check the sending flag and the limits before anything
 * changes. send and retry hand off to answer, which fetches the note again, builds a transcript,
 * appends a loading placeholder and streams the reply into it through update. Only the latest
 * reply job is tracked, and newChat cancels it.
 */
package com.peldedex.zentetro.presentation.ui.features.chat

import com.aallam.openai.api.chat.ChatMessage
import com.aallam.openai.api.core.Role
import com.peldedex.zentetro.domain.model.chat.ChatMessageStatus
import com.peldedex.zentetro.domain.model.share.SharedNoteDetail
import com.peldedex.zentetro.domain.model.speaker.SpeakerName
import com.peldedex.zentetro.domain.model.speaker.SpeakerNameSource
import com.peldedex.zentetro.domain.model.speaker.SpeakerNames
import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.domain.repository.share.SharedWithMeRepository
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.ui.features.transcript.applySpeakerNamesToLines
import com.peldedex.zentetro.presentation.ui.features.transcript.bodyText
import com.peldedex.zentetro.presentation.ui.features.transcript.notesMarkdown
import com.peldedex.zentetro.presentation.ui.features.transcript.model.applySpeakerNamesToTranscriptText

import database.ChatMessageEntity

import io.github.aakira.napier.Napier

import java.util.concurrent.CancellationException

import kotlin.time.Clock
import kotlin.uuid.Uuid

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.shared_note_load_failed

import org.jetbrains.compose.resources.StringResource

/**
 * The read-only chat over a shared note's text, with free limits of 2 chats and 5 questions.
 */
internal class SharedNoteChat(
    private val shareId: String,
    private val repository: SharedWithMeRepository,
    private val scope: CoroutineScope,
    private val read: () -> ChatContract.State,
    private val write: ((ChatContract.State) -> ChatContract.State) -> Unit,
    private val reply: (transcript: String, history: List<ChatMessage>) -> Flow<String>,
    private val isPro: () -> Boolean,
    private val speakerNamesEnabled: suspend () -> Boolean,
    private val onSent: suspend () -> Unit,
    private val onSendFailed: suspend (Throwable) -> Unit,
    private val onLoadFailed: suspend (StringResource) -> Unit,
) {
    /**
     * Holds the latest reply coroutine so newChat can cancel it; each call to answer overwrites
     * it.
     */
    private var job: Job? = null
    /**
     * Only newChat raises this count, so with the free limit of 2 the user can open one more chat
     * after the first.
     */
    private var threadsUsed = 1 // the one open on entry

    /** Resets to an empty chat and loads the shared note's title. */
    fun start() {
        write {
            it.copy(
                currentChat = ResourceUiState.Success(null),
                messages = ResourceUiState.Success(emptyList()),
                chats = ResourceUiState.Success(emptyList()),
            )
        }
        // A failed title fetch is ignored here; only a success writes to the state.
        scope.launch {
            repository.getDetail(shareId).onSuccess { detail ->
                write { it.copy(recordingDisplayName = detail.title) }
            }
        }
    }

    fun send(text: String) {
        // Blocks a second answer while one is streaming, which would otherwise replace job and mix
        // deltas into two placeholders.
        if (text.isBlank() || read().isSending) return
        // Counts only the messages in the current chat, and newChat clears them. For example, a
        // free user with 5 sent questions gets ChatMessageLimitReached(5, 5) on the sixth, and the
        // draft text stays.
        val sent = messages().count { it.role == Role.User && it.status == ChatMessageStatus.SENT }
        if (!isPro() && sent >= 5) {
            write {
                it.copy(
                    featureAccessResult = FeatureAccessResult.ChatMessageLimitReached(currentMessages = sent, maxMessages = 5),
                )
            }
            return
        }
        answer(message(Role.User, text, ChatMessageStatus.SENT))
    }

    fun retry() {
        if (read().isSending) return
        // Drops the failed placeholder and goes on only if the user's unanswered question is last.
        // For example, [user, assistant FAILED] becomes [user], then answer(null) reuses that
        // question.
        val retained = messages().filterNot { it.status == ChatMessageStatus.FAILED }
        if (retained.lastOrNull()?.role != Role.User) return
        write { it.copy(messages = ResourceUiState.Success(retained)) }
        answer(question = null)
    }

    fun newChat() {
        // A chat only counts toward the limit once it has a question in it.
        if (messages().any { it.role == Role.User }) {
            // For example, a free user with threadsUsed at 2 whose current chat has a question
            // gets ChatThreadLimitReached(2, 2).
            val limit = if (isPro()) 10 else 2
            if (threadsUsed >= limit) {
                write {
                    it.copy(
                        featureAccessResult = FeatureAccessResult.ChatThreadLimitReached(
                            currentThreads = threadsUsed,
                            maxThreads = limit,
                        ),
                    )
                }
                return
            }
            threadsUsed++
        }
        // The cancelled job rethrows CancellationException and skips its own cleanup, so isSending
        // is reset here instead.
        job?.cancel()
        write {
            it.copy(messages = ResourceUiState.Success(emptyList()), isSending = false, text = "")
        }
    }

    /**
     * Loads the shared note, then streams the answer into a placeholder as it fills.
     * [question] is the new user message, or null for a retry whose question is already in the list.
     */
    private fun answer(question: ChatMessageEntity?) {
        // Set before the launch so the guards in send and retry see it at once.
        write { it.copy(isSending = true) }
        job = scope.launch {
            // The note is fetched on every answer, so the transcript follows the current shared
            // content.
            val detail = repository.getDetail(shareId).getOrElse { error ->
                // The typed text is kept so the user can send again.
                write { it.copy(isSending = false) }
                onLoadFailed(Res.string.shared_note_load_failed)
                return@launch
            }
            val transcript = transcriptFor(detail)
            val placeholder = message(Role.Assistant, "", ChatMessageStatus.LOADING)
            // Built before the placeholder is added. The new question is appended because it is
            // not in the state yet, and the SENT filter leaves out loading and failed entries.
            val history = (messages() + listOfNotNull(question))
                .filter { it.status == ChatMessageStatus.SENT }
                .map { ChatMessage(role = it.role, content = it.content) }
            // The draft is cleared only for a new question; a retry leaves it as typed.
            write {
                it.copy(
                    text = if (question != null) "" else it.text,
                    messages = ResourceUiState.Success(
                        messages() + listOfNotNull(question) + placeholder,
                    ),
                )
            }

            try {
                // Each delta is added through update, which reads the list again every time, so
                // each write starts from the latest state.
                reply(transcript, history).collect { delta ->
                    update(placeholder.id) { entity -> entity.copy(content = entity.content + delta) }
                }
                update(placeholder.id) { it.copy(status = ChatMessageStatus.SENT) }
                write { it.copy(isSending = false) }
                onSent()
            } catch (cancellation: CancellationException) {
                // Rethrown so that a cancellation from newChat is not reported as a failed send.
                throw cancellation
            } catch (error: Exception) {
                Napier.w("Shared note chat failed: ${error.message}")
                // The placeholder keeps any text it has received, and retry later removes it.
                update(placeholder.id) { it.copy(status = ChatMessageStatus.FAILED) }
                write { it.copy(isSending = false) }
                onSendFailed(error)
            }
        }
    }

    // Prefers the body text, falling back to the notes markdown.
    private suspend fun transcriptFor(detail: SharedNoteDetail): String {
        val raw = detail.bodyText()
        val text = raw.ifBlank { detail.notesMarkdown().orEmpty() }
        // Speaker names go onto the transcript markdown first, onto plain lines if that changed nothing.
        if (!speakerNamesEnabled() || detail.speakerNames.isEmpty()) return text
        // Each name is wrapped as a user-sourced SpeakerName and encoded, which is the form the
        // markdown function takes.
        val fromMarkdown = applySpeakerNamesToTranscriptText(
            raw = text,
            speakerNamesJson = SpeakerNames.encode(
                detail.speakerNames.mapValues { (_, name) ->
                    SpeakerName(name = name, source = SpeakerNameSource.User)
                },
            ),
        )
        // If the markdown pass returns an identical string, nothing matched, so the names are
        // applied line by line instead.
        return if (fromMarkdown != text) fromMarkdown
        else applySpeakerNamesToLines(text, detail.speakerNames)
    }

    /**
     * A loading or error state reads as an empty list.
     */
    private fun messages() = (read().messages as? ResourceUiState.Success)?.data.orEmpty()

    internal fun update(id: String, transform: (ChatMessageEntity) -> ChatMessageEntity) {
        // Keeps the order of the list. If the id is gone, for example after newChat cleared the
        // list, the list is written back unchanged.
        val updated = messages().map { if (it.id == id) transform(it) else it }
        write { it.copy(messages = ResourceUiState.Success(updated)) }
    }

    /**
     * Each message gets a random UUID and the same fixed chat id.
     */
    internal fun message(role: Role, content: String, status: ChatMessageStatus) =
        ChatMessageEntity(
            id = Uuid.random().toString(),
            content = content,
            role = role,
            createdAt = Clock.System.now(),
            chatId = SHARED_CHAT_ID,
            status = status,
        )
}

/**
 * Shared by every message, even across newChat, which only clears the list.
 */
private const val SHARED_CHAT_ID = "shared-note-chat"

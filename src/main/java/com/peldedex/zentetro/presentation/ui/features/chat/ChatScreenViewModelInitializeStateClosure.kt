/*
 * Works out which chat to open, then starts the chat screen's background work on the given scope.
 * Without an explicit id, it uses a one-time snapshot of the recording's chats, and the id stays
 * null when that list is empty. The launched jobs run concurrently, and the subscription observer
 * is started directly rather than in its own launch.
 */
package com.peldedex.zentetro.presentation.ui.features.chat

import kotlin.time.Clock
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class ChatScreenViewModelInitializeStateClosure(
    private val initialChatId: String?,
    private val viewModel: ChatScreenViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Without an explicit id, fall back to the first chat of this recording.
        val chatId = initialChatId ?: run {
            val cutoff = Clock.System.now() - 5.minutes
            viewModel.chatRepository
                .getChatsStream(viewModel.recordingId)
                .first()
                .firstOrNull()
                ?.id
        }

        scope.launch { loadRecordingName(viewModel) }
        with(viewModel) { scope.observeSubscriptionIn() }
        scope.launch { loadChatAndMessages(chatId, viewModel) }
        scope.launch { observeChats(viewModel) }

        // Observe the number of messages in the chat
        scope.launch {
            // Recomputes whenever either flow emits, but only after both have emitted at least
            // once.
            combine(
                viewModel.chatMessageRepository.getNumberOfMessages(),
                viewModel.preferenceRepository.inAppReviewShown(),
                ::isInAppReviewDue,
            ).collect(ShowInAppReviewCollector(viewModel))
        }
    }
}

/*
 * Backs the chat screen where questions about one recording's transcript are sent to an AI chat.
 * It handles either a local note, through the chat, message and record repositories, or a
 * cloud-shared note, whose sending and loading go to SharedNoteChat. Both paths read and write the
 * same contract state and report failures through handleSendFailure. The init block picks the path
 * and starts remote-config and Ask-quota loading. After that, UI events arrive through handleEvent
 * and map to handlers that update state, emit one-off effects or log analytics.
 */
package com.peldedex.zentetro.presentation.ui.features.chat

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.logAskLimitReached
import com.peldedex.zentetro.analytics.logButtonClicked
import com.peldedex.zentetro.analytics.logConversationSelected
import com.peldedex.zentetro.analytics.logCreateNewConversation
import com.peldedex.zentetro.analytics.logInAppReviewComplete
import com.peldedex.zentetro.analytics.logInAppReviewError
import com.peldedex.zentetro.analytics.logMessageCopied
import com.peldedex.zentetro.analytics.logMessageShared
import com.peldedex.zentetro.data.local.repository.ChatMessageRepository
import com.peldedex.zentetro.data.local.repository.ChatRepository
import com.peldedex.zentetro.data.local.repository.CoinRepository
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.domain.model.RemoteConfigKey
import com.peldedex.zentetro.domain.model.flags.AskFeatureFlagsProvider
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.model.tips.TipId
import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.domain.model.usage.FeatureGate
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.share.SharedWithMeRepository
import com.peldedex.zentetro.domain.usecase.features.account.GetProfileNameUseCase
import com.peldedex.zentetro.domain.usecase.features.ask.GetAskQuotaUseCase
import com.peldedex.zentetro.domain.usecase.features.main.GetAppRemoteConfigUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.CompleteTipUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.CheckFeatureAccessUseCase
import com.peldedex.zentetro.platform.shareText
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.transcript.model.applySpeakerNamesToTranscriptText
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.ask_error_busy
import zentetro.composeapp.generated.resources.ask_limit_pro_reached
import zentetro.composeapp.generated.resources.chat_send_failed
import zentetro.composeapp.generated.resources.speaker_you

/**
 * recordingId selects the recording whose chats and transcript are used, and initialChatId is the
 * local chat observed first. source defaults to OwnNote, which leaves sharedChat null and takes
 * the local path.
 */
class ChatScreenViewModel(
    internal val chatRepository: ChatRepository,
    internal val recordRepository: RecordRepository,
    internal val chatMessageRepository: ChatMessageRepository,
    private val coinRepository: CoinRepository,
    internal val billingRepository: IBillingRepository,
    internal val preferenceRepository: UserPreferencesRepository,
    private val analyticsHelper: AnalyticsHelper,
    private val getAppRemoteConfigUseCase: GetAppRemoteConfigUseCase,
    private val checkFeatureAccessUseCase: CheckFeatureAccessUseCase,
    private val noteFeatureFlagsProvider: NoteFeatureFlagsProvider,
    private val getProfileNameUseCase: GetProfileNameUseCase,
    private val askFlags: AskFeatureFlagsProvider,
    internal val getAskQuotaUseCase: GetAskQuotaUseCase,
    internal val completeTipUseCase: CompleteTipUseCase,
    private val sharedWithMeRepository: SharedWithMeRepository,
    internal val recordingId: Int,
    initialChatId: String?,
    source: ChatSource = ChatSource.OwnNote,
) : BaseViewModel<ChatContract.Event, ChatContract.State, ChatContract.Effect>() {

    /**
     * Holds the coroutine started by initializeState so it can be cancelled before the next one
     * starts, leaving one chat observation running at a time.
     */
    private var stateJob: Job? = null

    /** Non-null when this screen renders a cloud-shared note rather than a local one. */
    private val sharedChat: SharedNoteChat? = (source as? ChatSource.SharedNote)?.let {
        // The read and write lambdas let SharedNoteChat work on this view model's state, not a
        // copy of its own. onSendFailed passes askEnabled as it stands when the failure arrives,
        // so shared-note failures are classified the same way as local ones.
        SharedNoteChat(
            shareId = it.shareId,
            repository = sharedWithMeRepository,
            scope = screenModelScope,
            read = { currentState },
            write = { block -> setState { block(this) } },
            reply = chatMessageRepository::askSharedNote,
            isPro = { billingRepository.isSubscribed.value },
            speakerNamesEnabled = { noteFeatureFlagsProvider.current().speakerNamesUiEnabled },
            onSent = {
                preferenceRepository.setAiChatCompleted()
                completeTips(TipId.NOTE_ASK)
            },
            onSendFailed = { error -> handleSendFailure(error, currentState.askEnabled) },
            onLoadFailed = { message -> setEffect { ChatContract.Effect.ShowError(getStringOutsideComposable(message)) } },
        )
    }

    override fun createInitialState(): ChatContract.State = ChatContract.State()

    init {
        // Property initializers and init blocks run in textual order, so sharedChat is already
        // built here; moving this block above that property would always take the null branch.
        when (val shared = sharedChat) {
            null -> initializeState(initialChatId)
            else -> {
                // Shared path: skip [initializeState], the local chat repository isn't used.
                shared.start()
                // The shared path starts subscription observation directly in the view model
                // scope.
                screenModelScope.observeSubscriptionIn()
            }
        }
        // Both calls run for local and shared notes alike.
        getAppRemoteConfig()
        observeAskQuota()
    }

    /**
     * Keeps the Ask quota in the state current. No-op when Ask is off.
     */
    private fun observeAskQuota() {
        screenModelScope.launch {
            // The flag is read inside the coroutine; when Ask is off, askEnabled keeps its default
            // and askQuota is never updated.
            if (!askFlags.current().enabled) return@launch
            setState { copy(askEnabled = true) }
            // The child coroutine keeps mirroring the latest quota into state while the parent
            // goes on to invoke the use case, the same call handleSendFailure uses to refresh the
            // quota.
            launch { getAskQuotaUseCase.latest.collect { quota -> setState { copy(askQuota = quota) } } }
            getAskQuotaUseCase()
        }
    }

    private fun getAppRemoteConfig() {
        screenModelScope.launch {
            // A failed fetch becomes null, and the forEach is then skipped, leaving state
            // untouched.
            val configs = getAppRemoteConfigUseCase(Unit).getOrNull()
            Napier.d("Chat AppRemoteConfig: $configs")
            configs?.forEach { config ->
                when (RemoteConfigKey.from(config.configName)) {
                    RemoteConfigKey.HARD_PAYWALL_DISMISS_TIMEOUT_SECONDS -> {
                        // A missing or non-numeric value falls back to 5 seconds; for example "12"
                        // gives 12, while "abc" or null gives 5.
                        val seconds = config.configValue?.toLongOrNull() ?: 5L
                        setState {
                            copy(
                                remoteConfigHardPaywallDismissTimeoutSeconds = seconds,
                            )
                        }
                    }

                    else -> {
                        /* no-op */
                    }
                }
            }
        }
    }

    private fun initializeState(initialChatId: String?) {
        // Only cancel if there's already a job running
        stateJob?.cancel()

        // The launched block is the closure object, which receives this view model and the chat
        // id; the returned job is kept for the next cancellation.
        stateJob = screenModelScope.launch(block = ChatScreenViewModelInitializeStateClosure(initialChatId, this))
    }

    /**
     * Observes subscription status changes to enable/disable the AI chat feature.
     */
    internal fun CoroutineScope.observeSubscriptionIn() = launch {
        try {
            // The subscription collector is nested inside the readiness collector, so isSubscribed
            // is only read once the first true readiness value arrives; false values are skipped.
            billingRepository.isRevenueCatReady.collect { ready ->
                if (!ready) return@collect

                billingRepository.isSubscribed.collectLatest { subscribed ->
                    setState {
                        copy(
                            isSubToUnlimited = subscribed,
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception from either flow ends observation and leaves the feature treated as
            // not subscribed.
            Napier.e("Error observing subscription status: ${e.message}", e)
            setState { copy(isSubToUnlimited = false) }
        }
    }

    /**
     * Every event type maps to one handler or inline state change.
     */
    override fun handleEvent(event: ChatContract.Event) {
        when (event) {
            is ChatContract.Event.SendMessage -> handleSendMessage(event.text)
            is ChatContract.Event.SendPinnedSuggestion -> {
                // Ignore pinned suggestions while a send is in progress; the click is
                // only logged when the suggestion is actually sent.
                if (!uiState.value.isSending) {
                    analyticsHelper.logButtonClicked(event.analyticsId)
                    handleSendMessage(event.text)
                }
            }
            is ChatContract.Event.SelectChat -> handleSelectChat(event.chatId)
            ChatContract.Event.CreateNewChat -> handleCreateNewChat()
            ChatContract.Event.RetrySendMessage -> handleRetrySendMessage()
            is ChatContract.Event.UpdateMessageText -> handleUpdateMessageText(event.text)
            is ChatContract.Event.ShareMessage -> handleShareMessage(event.text)
            ChatContract.Event.CopyMessage -> handleCopyMessage()
            ChatContract.Event.InAppReviewShown -> handleInAppReviewShown()
            ChatContract.Event.InAppReviewComplete -> handleInAppReviewComplete()
            ChatContract.Event.InAppReviewError -> handleInAppReviewError()
            // GetChats is accepted but has no effect here.
            ChatContract.Event.GetChats -> Unit
            ChatContract.Event.ToggleMoreSuggestions -> setState {
                copy(
                    isMoreSuggestionsExpanded = !isMoreSuggestionsExpanded,
                )
            }
            ChatContract.Event.ShowHardPaywall -> handleShowHardPaywall()
            ChatContract.Event.ShowNormalPaywall -> handleShowNormalPaywall()
            ChatContract.Event.HidePaywall -> handleHidePaywall()
            // Clearing featureAccessResult removes the prompt set when an access check or a
            // free-limit failure blocks an action.
            ChatContract.Event.DismissUpgradePrompt -> setState { copy(featureAccessResult = null) }
        }
    }

    private fun handleSendMessage(text: String) {
        // Blank input such as "   " is dropped before any state change.
        if (text.isBlank()) return

        // Shared notes are sent through SharedNoteChat.
        sharedChat?.let {
            // Shared notes skip the local access check, chat creation and transcript resolution
            // below.
            it.send(text)
            return
        }

        screenModelScope.launch {
            // Show the sending indicator right away
            setState { copy(isSending = true) }

            // Anything other than a loaded Success, such as loading or an error, counts as having
            // no chat, so a new chat is created for the recording.
            val activeChat = currentState.currentChat as? ResourceUiState.Success
            val activeChatId = activeChat?.data?.id ?: run {
                // initializeState cancels the previous observation and starts observing the new id
                // before the message is sent to it.
                val id = chatRepository.createChat(recordingId)
                // Start observing the newly created chat.
                initializeState(id)
                id
            }

            // Only Allowed and AllowedByok may send; a failed access check lets the send through.
            val access = checkFeatureAccessUseCase(
                FeatureGate.SendChatMessage(activeChatId),
            ).getOrElse { FeatureAccessResult.Allowed }
            // A blocked result is stored in featureAccessResult and the sending indicator is
            // cleared; nothing is sent.
            if (access !is FeatureAccessResult.Allowed && access !is FeatureAccessResult.AllowedByok) {
                setState { copy(isSending = false, featureAccessResult = access) }
                return@launch
            }

            // The profile name and the "you" label are only resolved when speaker names are enabled.
            val namesEnabled = noteFeatureFlagsProvider.current().speakerNamesUiEnabled
            val resolvedProfileName = if (namesEnabled) getProfileNameUseCase(Unit).getOrNull() else null
            val youLabel = if (namesEnabled) getStringOutsideComposable(Res.string.speaker_you) else null

            // A failed recording lookup ends the send with the generic send-failed message.
            val recordResult = recordRepository.getRecording(recordingId)
            if (recordResult.isFailure) {
                setState { copy(isSending = false) }
                setEffect {
                    ChatContract.Effect.ShowMessage(getStringOutsideComposable(Res.string.chat_send_failed))
                }
                return@launch
            }

            // The record itself may be null, in which case the transcript passed on is null.
            val record = recordResult.getOrThrow()
            // Checked before sending, so the new message is not counted; only the first emission
            // of the stream is read.
            val isFirstMessage = chatMessageRepository.getMessagesStream(activeChatId).first().isEmpty()

            // Transcript bytes are decoded as UTF-8 and, with speaker names on, rewritten using
            // the record's speaker-name JSON, the "you" label and the profile name.
            val resolvedTranscript = record?.transcript?.decodeToString()?.let { transcriptText ->
                if (!namesEnabled) {
                    transcriptText
                } else {
                    applySpeakerNamesToTranscriptText(
                        raw = transcriptText,
                        speakerNamesJson = record.speakerNames,
                        youText = youLabel,
                        profileName = resolvedProfileName,
                    )
                }
            }

            val sendResult = chatMessageRepository.sendMessage(activeChatId, text, resolvedTranscript, isFirstMessage)

            // Clear the input and stop the sending indicator
            setState { copy(text = "", isSending = false) }
            // Captured after the send, so a change to askEnabled during sending is reflected in
            // how a failure is classified.
            val tagAskQuota = currentState.askEnabled
            // Marked completed for every send attempt that reaches this point; the tip is
            // completed only on success.
            preferenceRepository.setAiChatCompleted()
            if (sendResult.isSuccess) completeTips(TipId.NOTE_ASK)

            // Success on a first message requests a title; success on a later message reaches the
            // else branch with no exception, so nothing happens; any failure goes to
            // handleSendFailure.
            if (sendResult.isSuccess && isFirstMessage) {
                val titleToUse = chatMessageRepository.generateTitleFromChat(activeChatId)
                // A failed title generation leaves the chat title unchanged.
                if (titleToUse.isSuccess) chatRepository.updateChatTitle(activeChatId, titleToUse.getOrThrow())
            } else {
                sendResult.exceptionOrNull()?.let { handleSendFailure(it, tagAskQuota) }
            }
        }
    }

    private suspend fun handleSendFailure(error: Throwable, tagAskQuota: Boolean) {
        // The outcome depends on the error, whether Ask quota rules apply and the latest cached
        // quota.
        when (val outcome = classifyChatSendFailure(error, tagAskQuota, getAskQuotaUseCase.latest.value)) {
            is ChatSendFailure.FreeLimit -> {
                // A free-plan limit is logged and shown through the same featureAccessResult
                // prompt that a blocked access check uses.
                analyticsHelper.logAskLimitReached("free", "note")
                setState { copy(featureAccessResult = outcome.access) }
            }
            ChatSendFailure.ProLimit -> setEffect {
                ChatContract.Effect.ShowError(getStringOutsideComposable(Res.string.ask_limit_pro_reached))
            }
            ChatSendFailure.Busy -> setEffect {
                ChatContract.Effect.ShowError(getStringOutsideComposable(Res.string.ask_error_busy))
            }
            ChatSendFailure.Generic -> setEffect {
                ChatContract.Effect.ShowMessage(getStringOutsideComposable(Res.string.chat_send_failed))
            }
        }
        // The quota is refreshed after every failure when Ask is enabled, so the next
        // classification sees current numbers.
        if (tagAskQuota) getAskQuotaUseCase()
    }

    private fun handleSelectChat(newChatId: String) {
        // Shared notes have a single conversation, so selection is ignored.
        if (sharedChat != null) return // shared notes don't switch chats
        initializeState(newChatId)
        analyticsHelper.logConversationSelected()
        setEffect { ChatContract.Effect.CloseDrawer }
    }

    private fun handleCreateNewChat() {
        // For shared notes the new chat is delegated without an access check, and the drawer
        // closes immediately.
        sharedChat?.let {
            it.newChat()
            setEffect { ChatContract.Effect.CloseDrawer }
            analyticsHelper.logCreateNewConversation()
            return
        }
        screenModelScope.launch {
            // Check chat thread creation access; a failed check lets the creation through.
            val access = checkFeatureAccessUseCase(FeatureGate.CreateChatThread(recordingId))
                .getOrElse { FeatureAccessResult.Allowed }
            if (access !is FeatureAccessResult.Allowed && access !is FeatureAccessResult.AllowedByok) {
                setState { copy(featureAccessResult = access) }
                return@launch
            }

            // Reuse an existing chat without messages instead of creating another one.
            val existingChats = chatRepository.getChatsStream(recordingId).first()
            // Chats are checked in order and the first one with no messages wins; for example,
            // with chat A holding 3 messages and chat B holding none, B is reopened and nothing is
            // created.
            val emptyChat = existingChats.find {
                chatMessageRepository.getMessagesStream(it.id).first().isEmpty()
            }

            if (emptyChat != null) {
                initializeState(emptyChat.id)
                setState { copy(text = "") }
                setEffect { ChatContract.Effect.CloseDrawer }
                return@launch
            } else {
                val newId = chatRepository.createChat(recordingId)
                initializeState(newId)
                setState { copy(text = "") }
                setEffect { ChatContract.Effect.CloseDrawer }
            }
        }
        // The log call runs right after the coroutine is launched, not after it completes.
        analyticsHelper.logCreateNewConversation()
    }

    private fun handleRetrySendMessage() {
        sharedChat?.let {
            it.retry()
            return
        }
        val activeChat = currentState.currentChat as? ResourceUiState.Success
        // Without a loaded chat there is nothing to retry, and no state changes.
        val activeChatId = activeChat?.data?.id ?: return
        screenModelScope.launch {
            // The indicator spans the retry call; its result is not inspected here.
            setState { copy(isSending = true) }
            chatMessageRepository.retrySendMessage(activeChatId)
            setState { copy(isSending = false) }
        }
    }

    private fun handleUpdateMessageText(text: String) {
        setState { copy(text = text) }
    }

    private fun handleShareMessage(messageContent: String) {
        // Hands the text to the platform share mechanism before logging.
        shareText(messageContent)
        analyticsHelper.logMessageShared()
    }

    private fun handleCopyMessage() {
        // Only logs; the event carries no text.
        analyticsHelper.logMessageCopied()
    }

    private fun handleInAppReviewShown() {
        screenModelScope.launch {
            // The flag is cleared in state first, then the shown status is persisted.
            setState { copy(actionShowInAppReview = false) }
            preferenceRepository.setInAppReviewShown()
        }
    }

    private fun handleInAppReviewComplete() {
        analyticsHelper.logInAppReviewComplete()
    }

    private fun handleInAppReviewError() {
        analyticsHelper.logInAppReviewError()
    }

    private fun handleShowHardPaywall() {
        // Only sets the flag; the other paywall flag is left as it is.
        setState { copy(showHardPaywall = true) }
    }

    private fun handleShowNormalPaywall() {
        setState { copy(showNormalPaywall = true) }
    }

    private fun handleHidePaywall() {
        // Clears both paywall flags together, whichever one was shown.
        setState {
            copy(
                showHardPaywall = false,
                showNormalPaywall = false,
            )
        }
    }

    private fun completeTips(vararg ids: TipId) {
        // Runs in its own coroutine, completing the ids one after another, so callers continue
        // without waiting.
        screenModelScope.launch { ids.forEach { completeTipUseCase(it) } }
    }
}

/*
 * Runs the Ask chat screen. It turns UI events into state changes, sends questions to
 * AskRepository as a stream of events, and mirrors the stored messages of the open thread and the
 * thread history into UI rows. Messages arrive from historyRepository.observeMessages into
 * domainMessages. Every rebuildMessages or rebuildHistory call derives the visible lists from that
 * cache plus folderList, summaries and the errors map, so those must be updated before a rebuild.
 * Before a new answer stream or message observer starts, streamJob or messagesJob is cancelled, so
 * only one of each runs at a time. Flags, subscription, quota, folders and history search are
 * collected from init onward.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import androidx.compose.ui.text.intl.Locale
import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.analytics.askAgeDaysBucket
import com.peldedex.zentetro.analytics.askCharsBucket
import com.peldedex.zentetro.analytics.askFirstTokenBucket
import com.peldedex.zentetro.analytics.askNotesInScopeBucket
import com.peldedex.zentetro.domain.model.ask.AskError
import com.peldedex.zentetro.domain.model.ask.AskFeedback
import com.peldedex.zentetro.domain.model.ask.AskMessage
import com.peldedex.zentetro.domain.model.ask.AskMessageRole
import com.peldedex.zentetro.domain.model.ask.AskMessageStatus
import com.peldedex.zentetro.domain.model.ask.AskMeta
import com.peldedex.zentetro.domain.model.ask.AskOrigin
import com.peldedex.zentetro.domain.model.ask.AskRequest
import com.peldedex.zentetro.domain.model.ask.AskScope
import com.peldedex.zentetro.domain.model.ask.AskSource
import com.peldedex.zentetro.domain.model.ask.AskStreamEvent
import com.peldedex.zentetro.domain.model.ask.AskThreadSummary
import com.peldedex.zentetro.domain.model.ask.AskTimeRange
import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackInput
import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackTarget
import com.peldedex.zentetro.domain.model.feedback.NoteRating
import com.peldedex.zentetro.domain.model.flags.AskFeatureFlagsProvider
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.model.folder.FolderSummary
import com.peldedex.zentetro.domain.model.tips.TipId
import com.peldedex.zentetro.domain.repository.feedback.NoteFeedbackRepository
import com.peldedex.zentetro.domain.repository.local.ask.AskHistoryRepository
import com.peldedex.zentetro.domain.repository.local.ask.AskRepository
import com.peldedex.zentetro.domain.repository.local.insight.FavouriteInsightPrefs
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.usecase.features.ask.GetAskQuotaUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.CompleteTipUseCase
import com.peldedex.zentetro.platform.format.LocalizedDateFormatter
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.component.copyText
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import io.github.aakira.napier.Napier
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.serialization.json.Json
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.ask_error_busy
import zentetro.composeapp.generated.resources.ask_error_content_blocked
import zentetro.composeapp.generated.resources.ask_error_disabled
import zentetro.composeapp.generated.resources.ask_error_generic
import zentetro.composeapp.generated.resources.ask_error_not_found
import zentetro.composeapp.generated.resources.ask_error_offline
import zentetro.composeapp.generated.resources.ask_error_rate_limited
import zentetro.composeapp.generated.resources.ask_error_scope_empty
import zentetro.composeapp.generated.resources.ask_error_scope_forbidden
import zentetro.composeapp.generated.resources.ask_error_scope_too_large
import zentetro.composeapp.generated.resources.ask_error_timeout
import zentetro.composeapp.generated.resources.ask_error_too_long
import zentetro.composeapp.generated.resources.ask_history_deleted
import zentetro.composeapp.generated.resources.ask_limit_pro_reached
import zentetro.composeapp.generated.resources.ask_source_note_missing
import zentetro.composeapp.generated.resources.ask_sources_label
import unnamed.UserAppPreference

/**
 * Keeps mutable caches beside the MVI state. newId, nowMs, timeZoneId and languageTag default to a
 * random lowercase UUID, the system clock, the system time zone id and the current locale tag;
 * passing other lambdas fixes ids, time and locale.
 */
@OptIn(ExperimentalUuidApi::class, ExperimentalTime::class, ExperimentalCoroutinesApi::class, FlowPreview::class)
class AskViewModel(
    private val origin: AskOrigin,
    private val initialThreadId: String?,
    private val startVoice: Boolean,
    private val askRepository: AskRepository,
    internal val historyRepository: AskHistoryRepository,
    private val getAskQuota: GetAskQuotaUseCase,
    private val labelRepository: LabelRepository,
    private val recordRepository: RecordRepository,
    private val userPrefs: FavouriteInsightPrefs,
    private val isSubscribed: StateFlow<Boolean>,
    private val askFlags: AskFeatureFlagsProvider,
    private val noteFlags: NoteFeatureFlagsProvider,
    private val feedbackRepository: NoteFeedbackRepository,
    internal val analytics: UnifiedAnalyticsHelper,
    private val completeTip: CompleteTipUseCase,
    private val newId: () -> String = { Uuid.random().toString().lowercase() },
    internal val nowMs: () -> Long = { Clock.System.now().toEpochMilliseconds() },
    private val timeZoneId: () -> String = { TimeZone.currentSystemDefault().id },
    private val languageTag: () -> String = { Locale.current.toLanguageTag() },
) : BaseViewModel<AskContract.Event, AskContract.State, AskContract.Effect>() {

    // Thread summaries that rebuildHistory turns into rows and that selectThread looks up by id to
    // restore a thread's range and folders.
    internal var summaries: List<AskThreadSummary> = emptyList()
    // Folder filter handed to observeThreads; null passes no folder. It starts as the origin
    // folder and ShowAllChats clears it.
    private val historyFilter = MutableStateFlow<Long?>(null)
    // Holds the trimmed search text, kept apart from the raw state.historyQuery. Because a
    // StateFlow skips equal values, typing a trailing space does not restart the query.
    private val historyQueryFlow = MutableStateFlow("")
    // Cache of the open thread's stored messages. Citation, source, copy, rate and retry all look
    // messages up here, and NotFound and newChat empty it.
    internal var domainMessages: List<AskMessage> = emptyList()
    // Known folders, used to map folder ids to names in disclosures and history rows, and to check
    // whether the origin folder still exists after ScopeForbidden.
    internal var folderList: List<FolderSummary> = emptyList()

    // A key mapped to null hides the failed answer for that question.
    private val errors = mutableMapOf<String, AskErrorUi?>()
    // The running answer stream; a new send, a retry, a thread switch or a new chat cancels it.
    private var streamJob: Job? = null
    // Collector of the open thread's messages; replaced on each thread change and cancelled on
    // NotFound or a new chat.
    private var messagesJob: Job? = null
    // Set when a stream fails with AskError.Disabled, together with state.askDisabled.
    internal var serverDisabled = false
    // True when the current draft received text from voice input. It is reported with the next
    // send and then cleared; a thread switch or a new chat also clears it.
    private var voiceFilled = false
    internal var lastSearchLogged = ""

    // The initial state must be set first, because the analytics call and the collectors below
    // read currentState.
    init {
        // A folder origin widens the range to all time and preselects that folder. Any other
        // origin starts at the last 30 days with no folders.
        val folderOrigin = origin as? AskOrigin.Folder
        setState {
            copy(
                origin = this@AskViewModel.origin,
                range = if (folderOrigin != null) AskTimeRange.ALL_TIME else AskTimeRange.LAST_30_DAYS,
                folderIds = folderOrigin?.let { setOf(it.folderId) } ?: emptySet(),
                threadId = initialThreadId,
                historyFolderFilter = folderOrigin?.folderId,
            )
        }
        // Keeps the flow filter in step with state.historyFolderFilter, which was set just above.
        historyFilter.value = folderOrigin?.folderId
        // Opening the screen marks the home Ask tip done; a finished answer in stream marks it
        // again.
        markHomeAskTipDone()

        // Logged after setState, so the range and folder count reflect the origin-based defaults.
        analytics.logAskScreenViewed(
            origin.wire,
            currentState.range.wire,
            currentState.folderIds.size,
            initialThreadId != null,
        )

        screenModelScope.launch {
            // Combines both flag providers through AskViewModelClosure6x1 and hands each combined
            // value to AskViewModelClosure6x2.
            combine(askFlags.observe(), noteFlags.observe(), AskViewModelClosure6x1())
                .collect(AskViewModelClosure6x2(this@AskViewModel))
        }

        screenModelScope.launch {
            isSubscribed.collect(AskViewModelClosure7x1(this@AskViewModel))
        }

        screenModelScope.launch {
            // Null quota values are skipped. refreshQuota ignores the return value of its own
            // call, so in this class quota reaches the screen only through this collector.
            getAskQuota.latest.filterNotNull().collect(AskViewModelClosure8x1(this@AskViewModel))
        }
        refreshQuota()

        screenModelScope.launch {
            // Reads the stored preference once. A null value or any decode failure leaves useCase
            // empty, and ignoreUnknownKeys lets extra JSON fields pass. The value later selects
            // the suggestion set in askSuggestions.
            val raw = userPrefs.getUserAppPreference()
            val useCase = runCatching {
                val json = Json { ignoreUnknownKeys = true }
                if (raw == null) "" else json.decodeFromString(UserAppPreference.serializer(), raw).useCase
            }.getOrDefault("")
            setState {
                copy(
                    useCase = useCase,
                )
            }
        }

        screenModelScope.launch {
            labelRepository.observeFolders().collect(AskViewModelClosure10x1(this@AskViewModel, folderOrigin))
        }

        screenModelScope.launch {
            // The history list re-queries whenever the folder filter or the debounced search text
            // changes. flatMapLatest cancels the previous query's flow, so rows from an older
            // search cannot arrive after newer ones.
            combine(
                historyFilter,
                // An empty query applies at once; typing is debounced.
                historyQueryFlow.debounce { if (it.isEmpty()) 0L else SEARCH_DEBOUNCE_MS },
            ) { folderId, q -> folderId to q }
                .flatMapLatest { (folderId, q) ->
                    flowOfQuery(historyRepository.observeThreads(folderId, q), q)
                }
                .collect(AskViewModelClosure11x4(this@AskViewModel))
        }

        // Reopening an existing thread starts observing its local messages at once and pulls the
        // server copies in the background.
        if (initialThreadId != null) {
            observeThreadMessages(initialThreadId)
            screenModelScope.launch { historyRepository.pullMessages(initialThreadId) }
        }
        // Refreshes the thread list from the server; results reach the screen through the history
        // query above.
        screenModelScope.launch { historyRepository.pull() }
        // Emitted once at creation when the screen was opened to start voice input.
        if (startVoice) setEffect { AskContract.Effect.StartVoice }
    }

    override fun createInitialState(): AskContract.State = AskContract.State()

    // Tags each row list with the query that produced it. For example, q "tax" turns each emission
    // into the pair ("tax", rows).
    internal fun flowOfQuery(
        rows: Flow<List<AskThreadSummary>>,
        q: String,
    ): Flow<Pair<String, List<AskThreadSummary>>> = flow { rows.collect { emit(q to it) } }

    // Routes each UI event either to a small state change or to a helper below that also logs
    // analytics.
    override fun handleEvent(event: AskContract.Event) {
        when (event) {
            is AskContract.Event.TextChanged -> setState { copy(text = event.text, inlineError = null) }
            // The draft is trimmed before the checks in sendText, so surrounding whitespace never
            // counts toward maxChars.
            AskContract.Event.Send -> sendText(currentState.text.trim())
            is AskContract.Event.SuggestionTapped -> suggestionTapped(event.index)
            is AskContract.Event.RangeSelected -> {
                setState { copy(range = event.range) }
                // The range comes from the event and the folder count from the state, which
                // setState has just updated.
                analytics.logAskScopeChanged(event.range.wire, currentState.folderIds.size)
            }

            is AskContract.Event.FoldersSelected -> {
                setState { copy(folderIds = event.ids) }
                // Logs the new folder count together with the unchanged range.
                analytics.logAskScopeChanged(currentState.range.wire, event.ids.size)
            }

            AskContract.Event.OpenFolderPicker -> setState { copy(showFolderPicker = true) }
            AskContract.Event.CloseFolderPicker -> setState { copy(showFolderPicker = false) }
            AskContract.Event.OpenHistory -> {
                setState { copy(showHistory = true) }
                analytics.logAskHistoryOpened(currentState.historyFolderFilter != null)
                // Opening history also pulls threads from the server, so the list can update while
                // it is shown.
                screenModelScope.launch { historyRepository.pull() }
            }
            AskContract.Event.CloseHistory -> setState { copy(showHistory = false) }
            is AskContract.Event.HistoryQuery -> {
                setState { copy(historyQuery = event.q) }
                // The state keeps the raw text for the field, while the query flow gets the
                // trimmed text.
                historyQueryFlow.value = event.q.trim()
            }
            AskContract.Event.ShowAllChats -> {
                setState { copy(historyFolderFilter = null) }
                historyFilter.value = null
            }
            is AskContract.Event.SelectThread -> selectThread(event.id)
            is AskContract.Event.DeleteThread -> deleteThread(event.id)
            AskContract.Event.NewChat -> newChat()
            is AskContract.Event.CitationTapped -> citationTapped(event.messageId, event.n)
            is AskContract.Event.SourceTapped -> {
                // Finds the first cached message whose sources include this recording and passes
                // that source's citation number; when no message matches, position 0 is logged.
                val source = domainMessages
                    .asSequence()
                    .mapNotNull { it.sources.firstOrNull { s -> s.localRecordingId == event.localRecordingId } }
                    .firstOrNull()
                openRecording(event.localRecordingId, source?.n ?: 0)
            }
            is AskContract.Event.Copy -> copyAnswer(event.messageId)
            is AskContract.Event.Rate -> rate(event.messageId, event.good)
            is AskContract.Event.Retry -> retry(event.messageId)
            is AskContract.Event.VoiceResult -> voiceResult(event.text)
            AskContract.Event.DismissLimit -> setState { copy(limit = null) }
            AskContract.Event.UpgradeFromLimit -> {
                analytics.logAskUpgradeTapped(origin.wire)
                setState { copy(limit = null) }
                // The limit sheet is closed before the paywall effect is sent.
                setEffect { AskContract.Effect.OpenPaywall }
            }
        }
    }
    // Picks the suggestion set for the origin and stored use case. An index outside the set, or a
    // string resource that fails to load, sends nothing.
    private fun suggestionTapped(index: Int) {
        val set = askSuggestions(origin, currentState.useCase)
        val item = set.items.getOrNull(index) ?: return
        analytics.logAskSuggestionTapped(index, set.id)
        sendText(runCatching { getStringOutsideComposable(item.text) }.getOrNull() ?: return)
    }

    // Runs without waiting for a result; a failure only logs the error's class name and is
    // otherwise ignored.
    private fun markHomeAskTipDone() {
        screenModelScope.launch {
            completeTip(TipId.HOME_ASK).onFailure {
                Napier.w("home_ask tip completion failed: ${it::class.simpleName}")
            }
        }
    }

    // Does nothing when Ask is disabled, a send is running or the question is blank. A question
    // longer than state.maxChars shows the too-long error and keeps the draft: with maxChars 500,
    // a 501-character question sets inlineError and returns.
    private fun sendText(question: String) {
        val s = currentState
        if (s.askDisabled || s.isSending || question.isBlank()) return
        if (question.length > s.maxChars) {
            setState {
                copy(
                    inlineError = AskErrorUi(Res.string.ask_error_too_long, maxChars),
                )
            }
            return
        }
        // No threadId means a new thread. A fresh id is made here so that the request and the
        // local observer use the same id.
        val isFollowUp = s.threadId != null
        val threadId = s.threadId ?: newId()
        val questionId = newId()
        // Setting isSending before the stream starts blocks a second send until the finally block
        // in stream resets it.
        setState { copy(text = "", inlineError = null, threadId = threadId, isSending = true) }
        // Only a new thread needs a new observer and a history rebuild, so that its row is marked
        // as current.
        if (!isFollowUp) {
            observeThreadMessages(threadId)
            rebuildHistory()
        }
        analytics.logAskQuestionSent(
            origin = origin.wire,
            range = s.range.wire,
            folderCount = s.folderIds.size,
            isFollowUp = isFollowUp,
            charsBucket = askCharsBucket(question.length),
            voice = voiceFilled,
        )
        // Cleared after logging so that a later typed question is not counted as voice.
        voiceFilled = false
        // The question id travels with the stream so that any error is stored under it in the
        // errors map.
        stream(
            askRepository.ask(
                AskRequest(
                    question = question,
                    threadId = threadId,
                    messageId = questionId,
                    scope = AskScope(s.range, s.folderIds),
                    origin = origin,
                    tz = timeZoneId(),
                    locale = languageTag(),
                ),
            ),
            questionId,
        )
    }

    // Finds the failed reply's question through replyTo and streams it again. Its errors entry is
    // removed first, so until the stored status changes, rebuildMessages shows the generic
    // retryable error instead of the old one.
    private fun retry(assistantId: String) {
        if (currentState.isSending) return
        val questionId = domainMessages.firstOrNull { it.id == assistantId }?.replyTo ?: return
        errors.remove(questionId)
        setState { copy(isSending = true, inlineError = null) }
        rebuildMessages()
        stream(askRepository.retry(questionId, timeZoneId(), languageTag()), questionId)
    }

    // Collects one answer stream only to measure it; the answer text reaches the UI through the
    // message observer. First-token time is measured from this launch.
    private fun stream(flow: Flow<AskStreamEvent>, questionId: String) {
        streamJob?.cancel()
        streamJob = screenModelScope.launch {
            val start = nowMs()
            var firstTokenAt: Long? = null
            var meta: AskMeta? = null
            var citations = 0
            try {
                flow.collect { ev ->
                    when (ev) {
                        is AskStreamEvent.Delta -> {
                            // Only the first Delta sets the time, e.g. a first delta 820 ms after
                            // start records 820.
                            if (firstTokenAt == null) firstTokenAt = nowMs() - start
                        }
                        is AskStreamEvent.Sources -> {
                            // If several Sources events arrive, the last one's size is counted.
                            citations = ev.sources.size
                        }
                        is AskStreamEvent.Meta -> meta = ev.meta
                        is AskStreamEvent.Done -> Unit
                    }
                }
                // Reached only when the flow completes without throwing; a missing Meta event logs
                // zeros and false.
                markHomeAskTipDone()
                analytics.logAskAnswerReceived(
                    notesRead = meta?.notesRead ?: 0,
                    notesInScopeBucket = askNotesInScopeBucket(meta?.notesInScope ?: 0),
                    truncated = meta?.truncated ?: false,
                    citations = citations,
                    firstTokenMsBucket = askFirstTokenBucket(firstTokenAt ?: (nowMs() - start)),
                    replayed = meta?.replayed ?: false,
                )
            } catch (e: CancellationException) {
                // Rethrown so that a cancelled stream is not reported as a failure by the
                // Exception branch below.
                throw e
            } catch (e: AskError) {
                handleError(e, questionId)
            } catch (e: Exception) {
                Napier.w("Ask failed: ${e::class.simpleName}", e)
                // Any error that is not an AskError is logged and wrapped as Generic with its
                // class name, which shows a retryable error.
                handleError(AskError.Generic(e::class.simpleName ?: "unknown"), questionId)
            } finally {
                // Runs even on cancellation, so a send cancelled by a thread switch or a new chat
                // still releases isSending.
                setState { copy(isSending = false) }
            }
            // Skipped when the job was cancelled, because the rethrow leaves the coroutine before
            // this line.
            refreshQuota()
        }
    }

    // Stores the UI error under the question id, so that rebuildMessages attaches it to the failed
    // assistant reply to that question. The final rebuildMessages applies the change.
    private fun handleError(e: AskError, questionId: String) {
        analytics.logAskAnswerFailed(e.code)
        val ui = errorUi(e)
        when (e) {
            is AskError.DailyLimitFree -> {
                // A null entry hides the failed reply while the limit sheet is shown. Quota from
                // the error is preferred over the last known quota, with 3 of 3 as the fallback
                // when neither exists.
                val q = e.quota ?: currentState.quota
                errors[questionId] = null
                analytics.logAskLimitReached("free", origin.wire)
                setState {
                    copy(
                        limit = AskLimitUi(
                            q?.used ?: 3,
                            q?.limit ?: 3,
                        ),
                    )
                }
            }
            is AskError.DailyLimitPro -> {
                errors[questionId] = ui
                analytics.logAskLimitReached("pro", origin.wire)
                setState { copy(inlineError = ui) }
            }
            AskError.ScopeForbidden -> {
                errors[questionId] = ui
                // Resets the scope to the origin folder only while that folder is still in
                // folderList; otherwise the folder selection is cleared.
                val originFolder = (origin as? AskOrigin.Folder)?.folderId
                val allowed = folderList.any { it.id == originFolder }
                setState { copy(inlineError = ui, folderIds = if (allowed && originFolder != null) setOf(originFolder) else emptySet()) }
            }
            AskError.NotFound -> {
                errors[questionId] = ui
                // The thread no longer exists. Its observer stops and the caches clear, and
                // because threadId is null, the next send starts a new thread.
                messagesJob?.cancel()
                domainMessages = emptyList()
                setState { copy(inlineError = ui, threadId = null, messages = emptyList()) }
                rebuildHistory()
            }
            AskError.Disabled -> {
                errors[questionId] = ui
                // Disabling Ask also makes sendText return early from then on.
                serverDisabled = true
                setState { copy(askDisabled = true) }
            }
            else -> errors[questionId] = ui
        }
        // Rebuilds the message list so the new error entry appears in the list.
        rebuildMessages()
    }

    // Chooses the string and optional argument for each error. AnswerUnavailable, ServiceBusy,
    // InFlight, Timeout, Offline and Generic set retryable. A missing limit falls back to
    // state.maxChars or to 50.
    private fun errorUi(e: AskError): AskErrorUi = when (e) {
        is AskError.QuestionTooLong -> AskErrorUi(Res.string.ask_error_too_long, e.limit ?: currentState.maxChars)
        is AskError.DailyLimitFree -> AskErrorUi(Res.string.ask_limit_pro_reached)
        is AskError.DailyLimitPro -> AskErrorUi(Res.string.ask_limit_pro_reached)
        is AskError.ScopeTooLarge -> AskErrorUi(Res.string.ask_error_scope_too_large, e.limit ?: 50)
        AskError.ScopeEmpty -> AskErrorUi(Res.string.ask_error_scope_empty)
        AskError.ScopeForbidden -> AskErrorUi(Res.string.ask_error_scope_forbidden)
        AskError.NotFound -> AskErrorUi(Res.string.ask_error_not_found)
        AskError.AnswerUnavailable -> AskErrorUi(Res.string.ask_error_generic, retryable = true)
        AskError.ContentBlocked -> AskErrorUi(Res.string.ask_error_content_blocked)
        AskError.RateLimited -> AskErrorUi(Res.string.ask_error_rate_limited)
        AskError.ServiceBusy, AskError.InFlight -> AskErrorUi(Res.string.ask_error_busy, retryable = true)
        AskError.Disabled -> AskErrorUi(Res.string.ask_error_disabled)
        AskError.Timeout -> AskErrorUi(Res.string.ask_error_timeout, retryable = true)
        AskError.Offline -> AskErrorUi(Res.string.ask_error_offline, retryable = true)
        AskError.Unauthorized, AskError.InvalidRequest -> AskErrorUi(Res.string.ask_error_generic)
        is AskError.Generic -> AskErrorUi(Res.string.ask_error_generic, retryable = true)
    }

    private fun refreshQuota() {
        // The return value is ignored; new quota reaches the screen through the getAskQuota.latest
        // collector in init.
        screenModelScope.launch { getAskQuota() }
    }

    // Each emission replaces the cache completely and rebuilds the list. Cancelling the old job
    // first keeps an old thread's emissions from overwriting the new one.
    private fun observeThreadMessages(threadId: String) {
        messagesJob?.cancel()
        messagesJob = screenModelScope.launch {
            historyRepository.observeMessages(threadId).collect { messages ->
                domainMessages = messages
                rebuildMessages()
            }
        }
    }

    // Maps cached messages to UI rows, joining stored errors and folder names; a message can be
    // dropped entirely.
    internal fun rebuildMessages() {
        val names = folderList.associate { it.id to it.name }
        setState {
            copy(
                messages = domainMessages.mapNotNull { m ->
                    val failed = m.role == AskMessageRole.ASSISTANT && m.status == AskMessageStatus.FAILED
                    val err = if (!failed) {
                        null
                    } else {
                        val key = m.replyTo
                        // A failed reply with an errors entry uses that entry, and a null entry
                        // removes the message from the list. A failed reply without an entry, such
                        // as one stored before this view model existed, gets the generic retryable
                        // error.
                        if (key != null && errors.containsKey(key)) {
                            errors[key] ?: return@mapNotNull null
                        } else {
                            AskErrorUi(Res.string.ask_error_generic, retryable = true)
                        }
                    }
                    // A disclosure is built only when notes were counted, so meta with zero notes
                    // in scope and zero notes read gives none. Folder ids without a known name are
                    // dropped.
                    val disclosure = m.meta?.takeIf { it.notesInScope > 0 || it.notesRead > 0 }?.let {
                        AskDisclosure(
                            notesRead = it.notesRead,
                            notesInScope = it.notesInScope,
                            truncated = it.truncated,
                            range = it.range,
                            folderNames = it.folderIds.mapNotNull { id -> names[id] },
                        )
                    }
                    // The disclosure is kept only for assistant messages, even though it is
                    // computed for every message.
                    AskMessageUi(
                        id = m.id,
                        role = m.role,
                        text = m.content,
                        status = m.status,
                        sources = m.sources,
                        disclosure = if (m.role == AskMessageRole.ASSISTANT) disclosure else null,
                        feedback = m.feedback,
                        error = err,
                    )
                },
            )
        }
    }

    // Rows are rebuilt from summaries; the current threadId is read before setState to decide
    // which row is current.
    internal fun rebuildHistory() {
        val names = folderList.associate { it.id to it.name }
        val current = currentState.threadId
        setState {
            copy(
                history = summaries.map { s ->
                    val folderId = s.folderIds.singleOrNull() ?: s.thread.originFolderId
                    AskHistoryRowUi(
                        threadId = s.thread.id,
                        title = s.thread.title,
                        notesRead = s.notesRead,
                        range = s.range,
                        folderName = folderId?.let(names::get),
                        updatedAt = s.thread.updatedAt,
                        isCurrent = s.thread.id == current,
                    )
                },
            )
        }
    }

    // Switching threads cancels any running answer. Range and folders come from the summary when
    // it is found; otherwise the current ones are kept.
    private fun selectThread(id: String) {
        val summary = summaries.firstOrNull { it.thread.id == id }
        streamJob?.cancel()
        voiceFilled = false
        setState {
            copy(
                threadId = id,
                range = summary?.range ?: range,
                folderIds = summary?.folderIds ?: folderIds,
                isSending = false,
                inlineError = null,
                showHistory = false,
            )
        }
        observeThreadMessages(id)
        rebuildHistory()
        screenModelScope.launch { historyRepository.pullMessages(id) }
        if (summary != null) {
            // Age is in whole days, truncated by integer division: a thread updated 36 hours ago
            // gives 1.
            analytics.logAskHistoryThreadOpened(askAgeDaysBucket(((nowMs() - summary.thread.updatedAt) / MS_PER_DAY).toInt()))
        }
    }

    // The check runs after the delete finishes. If the deleted thread is open, the screen resets
    // to a new chat without logging a new-chat event.
    private fun deleteThread(id: String) {
        screenModelScope.launch {
            historyRepository.delete(id)
            analytics.logAskHistoryThreadDeleted()
            setEffect { AskContract.Effect.ShowMessage(Res.string.ask_history_deleted) }
            if (currentState.threadId == id) newChat(log = false)
        }
    }

    // Stops both jobs before clearing the cache, so that no late emission refills domainMessages.
    // The draft text is cleared too.
    private fun newChat(log: Boolean = true) {
        streamJob?.cancel()
        messagesJob?.cancel()
        domainMessages = emptyList()
        voiceFilled = false
        setState {
            copy(
                threadId = null,
                text = "",
                messages = emptyList(),
                isSending = false,
                showHistory = false,
                inlineError = null,
            )
        }
        rebuildHistory()
        if (log) analytics.logAskNewChat(origin.wire)
    }

    // A message id or citation number that is not found does nothing, and nothing is logged.
    private fun citationTapped(messageId: String, n: Int) {
        val source = domainMessages.firstOrNull { it.id == messageId }?.sources
            ?.firstOrNull { it.n == n } ?: return
        analytics.logAskCitationTapped(n)
        openRecording(source.localRecordingId, n)
    }

    // A failed metadata lookup counts as a missing note; analytics records whether the note was
    // found.
    private fun openRecording(localRecordingId: Int, position: Int) {
        screenModelScope.launch {
            val meta = recordRepository.getRecordingMetadata(localRecordingId).getOrNull()
            analytics.logAskSourceOpened(position, meta != null)
            if (meta == null) {
                setEffect { AskContract.Effect.NoteMissing(Res.string.ask_source_note_missing) }
            } else {
                setEffect { AskContract.Effect.OpenNote(localRecordingId) }
            }
        }
    }

    // The label falls back to the literal "Sources" when the resource cannot be read; dates are
    // formatted in the current language tag.
    private fun copyAnswer(messageId: String) {
        val message = domainMessages.firstOrNull { it.id == messageId } ?: return
        val sourcesLabel = runCatching { getStringOutsideComposable(Res.string.ask_sources_label) }.getOrDefault("Sources")
        val tag = languageTag()
        val text = copyText(message.content, message.sources, sourcesLabel) { formatSourceDate(it, tag) }
        analytics.logAskAnswerCopied()
        setEffect { AskContract.Effect.CopyToClipboard(text) }
    }

    private fun formatSourceDate(source: AskSource, tag: String): String? = runCatching {
        // Keeps the first 19 characters, the length of a seconds-precision ISO local date-time, so
        // fractional seconds or a zone suffix are dropped before parsing. A null or unparsable
        // value gives null, because runCatching also catches the !! failure.
        LocalizedDateFormatter.dayMonth(LocalDateTime.parse(source.dateTime!!.take(19)).date, tag)
    }.getOrNull()

    private fun rate(messageId: String, good: Boolean) {
        val m = domainMessages.firstOrNull { it.id == messageId } ?: return
        // Only stored assistant messages can be rated; ids starting with PENDING_PREFIX are
        // skipped.
        if (m.role != AskMessageRole.ASSISTANT || messageId.startsWith(PENDING_PREFIX)) return
        val next = if (good) AskFeedback.GOOD else AskFeedback.NOT_GOOD
        val previous = m.feedback
        // Choosing the rating that is already set does nothing and logs nothing.
        if (previous == next) return
        analytics.logAskFeedback(if (good) "good" else "not_good")
        screenModelScope.launch {
            // The local rating is written before the upload, so the UI updates at once through the
            // message observer.
            historyRepository.setFeedback(messageId, next)
            val result = feedbackRepository.upsert(
                NoteFeedbackInput(
                    null,
                    NoteFeedbackTarget.LIBRARY_CHAT,
                    messageId,
                    if (good) NoteRating.GOOD else NoteRating.NOT_GOOD,
                    askMessageId = messageId,
                ),
            )
            // A successful upload keeps the local rating; a failure falls through to the rollback.
            if (result.isSuccess) return@launch
            // Roll back the local rating when the upload fails.
            historyRepository.setFeedback(messageId, previous)
            setEffect { AskContract.Effect.ShowMessage(Res.string.ask_error_generic) }
        }
    }

    // An empty or whitespace-only result is logged as unsuccessful and leaves the draft unchanged.
    private fun voiceResult(text: String?) {
        val trimmed = text?.trim().orEmpty()
        analytics.logAskVoiceResult(trimmed.isNotEmpty())
        if (trimmed.isEmpty()) return
        voiceFilled = true
        setState {
            copy(
                text = (if (this.text.isBlank()) trimmed else this.text.trimEnd() + " " + trimmed).take(maxChars),
                inlineError = null,
            )
        }
    }
}

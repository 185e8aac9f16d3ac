package com.peldedex.zentetro.presentation.ui.features.sharepeople

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.logNoteAccessRequestResolved
import com.peldedex.zentetro.analytics.logNotePersonShareRemoved
import com.peldedex.zentetro.analytics.logNoteSharedWithPeople
import com.peldedex.zentetro.domain.model.attendee.RecordingAttendee
import com.peldedex.zentetro.domain.model.email.EmailChip
import com.peldedex.zentetro.domain.model.email.EmailListParser
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.model.share.NotePersonShare
import com.peldedex.zentetro.domain.model.share.PersonShareError
import com.peldedex.zentetro.domain.model.share.PersonShareSendOutcome
import com.peldedex.zentetro.domain.model.share.PersonShareSendStatus
import com.peldedex.zentetro.domain.repository.attendee.RecordingAttendeeRepository
import com.peldedex.zentetro.domain.repository.share.NoteAccessRepository
import com.peldedex.zentetro.domain.repository.share.NotePeopleShareRepository
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import io.github.aakira.napier.Napier
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.catch
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.share_access_resolve_error
import zentetro.composeapp.generated.resources.share_people_daily_limit
import zentetro.composeapp.generated.resources.share_people_email_failed
import zentetro.composeapp.generated.resources.share_people_error
import zentetro.composeapp.generated.resources.share_people_invalid_email
import zentetro.composeapp.generated.resources.share_people_limit
import zentetro.composeapp.generated.resources.share_people_partial_failed
import zentetro.composeapp.generated.resources.share_people_partial_sent
import zentetro.composeapp.generated.resources.share_people_partial_summary
import zentetro.composeapp.generated.resources.share_people_person_error
import zentetro.composeapp.generated.resources.share_people_remove_error
import zentetro.composeapp.generated.resources.share_people_self_error
import zentetro.composeapp.generated.resources.share_people_sign_in
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringResource

/** Shares a note with people by email: collects address chips, shows who already has access,
 *  and offers recording attendees as suggestions. */
class SharePeopleViewModel(
    private val repository: NotePeopleShareRepository,
    private val attendeeRepository: RecordingAttendeeRepository,
    private val flagsProvider: NoteFeatureFlagsProvider,
    private val analyticsHelper: AnalyticsHelper,
    private val args: SharePeopleArgs,
    private val accessRepository: NoteAccessRepository,
    // Resource lookups; injectable so they can be replaced.
    private val strings: (StringResource, Array<out Any>) -> String = { res, formatArgs -> getStringOutsideComposable(res, *formatArgs) },
    private val plurals: (PluralStringResource, Int) -> String = { res, count -> runBlocking(block = SharePeopleViewModelClosure2x1(res, count)) },
) : BaseViewModel<SharePeopleContract.Event, SharePeopleContract.State, SharePeopleContract.Effect>() {

    internal var attendees: List<RecordingAttendee> = emptyList()
    private val suggestedEmails = mutableSetOf<String>()
    // Rows whose revoke is still in flight, so a concurrent load doesn't bring them back.
    private val removingIds = mutableSetOf<String>()
    // Rows we have confirmed gone. A stale load must never bring them back. Cleared after a send,
    // whose response carries the current people set.
    private val removedIds = mutableSetOf<String>()
    private var loadJob: Job? = null
    // Access request queue; only loaded when access sharing is on.
    private var requestsJob: Job? = null
    private val resolvedRequestIds = mutableSetOf<String>()

    init {
        // Loading starts immediately. The flag checks resolve later and may switch modes mid-load.
        loadPeople()
        observeAttendees()
        startAccessSharing()
    }

    override fun createInitialState(): SharePeopleContract.State = SharePeopleContract.State()

    override fun handleEvent(event: SharePeopleContract.Event) {
        when (event) {
            is SharePeopleContract.Event.OnInputChange -> {
                // While a send is running the composer is frozen, so chips and input match what
                // onSent reconciles against.
                if (currentState.isSubmitting) return
                setState { withCanSubmit(copy(input = event.value, infoMessage = null, errorMessage = null)) }
            }

            SharePeopleContract.Event.OnCommitInput -> {
                if (currentState.isSubmitting) return
                commitInput()
            }

            is SharePeopleContract.Event.OnRemoveChip -> {
                if (currentState.isSubmitting) return
                // Forgetting the suggestion origin keeps the suggestion count in analytics limited
                // to chips that were actually sent.
                suggestedEmails.remove(event.email)
                setState {
                    withSuggestions(
                        withCanSubmit(
                            copy(
                                chips = chips.filterNot { it.email == event.email },
                                infoMessage = null,
                                errorMessage = null,
                            ),
                        ),
                    )
                }
            }

            is SharePeopleContract.Event.OnAddSuggestion -> {
                if (currentState.isSubmitting) return
                addSuggestion(event.email)
            }

            SharePeopleContract.Event.OnSendClick -> send()

            is SharePeopleContract.Event.OnRemovePerson -> removePerson(event.id)

            SharePeopleContract.Event.OnRetryLoad -> {
                // A retry during a load is dropped. The queue is reloaded only once access sharing
                // has been switched on.
                if (currentState.isLoadingPeople) return
                loadPeople()
                if (currentState.accessSharing) loadRequests()
            }

            SharePeopleContract.Event.DismissError -> {
                setState { copy(peopleErrorMessage = null, errorMessage = null, requestErrorMessage = null) }
            }

            is SharePeopleContract.Event.OnGrantRequest -> resolveRequest(event.id, approve = true)
            is SharePeopleContract.Event.OnDeclineRequest -> resolveRequest(event.id, approve = false)
        }
    }

    private fun loadPeople() {
        // Mark loading so a retry can't start a second load.
        setState { copy(isLoadingPeople = true, peopleLoadFailed = false) }
        // The job is kept so a send or a grant can cancel a load that would repaint stale rows.
        loadJob = screenModelScope.launch {
            repository.list(args.localRecordingId)
                .onSuccess { showPeople(it) }
                .onFailure { error ->
                    // Cancellation is not a failure: never show "couldn't load" for a torn-down scope.
                    if (error is CancellationException) throw error
                    Napier.w("SharePeople: could not load who has access: ${error.message}")
                    setState { copy(isLoadingPeople = false, peopleLoadFailed = true) }
                }
        }
    }

    private fun showPeople(shares: List<NotePersonShare>) {
        // Drop anything we confirmed gone so a stale load can't bring it back; with access sharing
        // also hide rows whose own removal is still in flight.
        val hidden = if (currentState.accessSharing) removedIds + removingIds else removedIds
        val rows = shares.filterNot { it.id in hidden }.map { it.toUi() }
        setState { withSuggestions(copy(people = rows, isLoadingPeople = false, peopleLoadFailed = false)) }
    }

    private fun NotePersonShare.toUi(): SharePeopleContract.PersonUi = SharePeopleContract.PersonUi(
        id = id,
        email = email,
        viewed = viewedAt != null || firstViewedAt != null,
        sent = lastSentAt != null,
        busy = removingIds.contains(id),
        joined = joined,
    )

    private fun removePerson(id: String) {
        if (id in removingIds) return
        val previous = currentState.people
        val idx = previous.indexOfFirst { it.id == id }
        if (idx < 0) return
        val removed = previous[idx]
        // With access sharing the row is removed right away; otherwise it is marked busy until the
        // revoke returns.
        val optimistic = currentState.accessSharing
        // The id is recorded before the state change, so toUi and showPeople see it even if a load
        // completes in between.
        removingIds.add(id)
        setState {
            withSuggestions(
                copy(
                    people = if (optimistic) people.filterNot { it.id == id } else people.busy(id, true),
                    peopleErrorMessage = null,
                ),
            )
        }
        screenModelScope.launch {
            repository.revoke(id)
                .onSuccess {
                    removingIds.remove(id)
                    // This keeps a later stale load from reviving the row until a send replaces
                    // the list.
                    removedIds.add(id)
                    analyticsHelper.logNotePersonShareRemoved()
                    // The revoked record disappears from the list; nothing to re-read server-side.
                    setState { withSuggestions(copy(people = people.filterNot { it.id == id })) }
                }
                .onFailure { error ->
                    // Cancellation is not a failure: rethrow so the coroutine actually cancels.
                    if (error is CancellationException) throw error
                    removingIds.remove(id)
                    val message = text(Res.string.share_people_remove_error)
                    // Put an optimistically removed row back where it was, or clear the row's busy mark.
                    setState {
                        withSuggestions(
                            copy(
                                people = when {
                                    !optimistic -> people.busy(id, false)
                                    // A load that landed during the revoke may already have
                                    // re-added the row. Then only the busy mark is cleared, so it
                                    // is never inserted twice.
                                    people.any { it.id == id } -> people.busy(id, false)
                                    else -> people.toMutableList().also { it.add(idx.coerceAtMost(it.size), removed) }
                                },
                                peopleErrorMessage = message,
                            ),
                        )
                    }
                }
        }
    }

    /** Marks the person row with [id] as busy or not. */
    private fun List<SharePeopleContract.PersonUi>.busy(id: String, busy: Boolean): List<SharePeopleContract.PersonUi> =
        map { if (it.id == id) it.copy(busy = busy) else it }

    /** Flag-gated: when access sharing is on, the sheet also shows the access request queue.
     *  Off, nothing changes. */
    private fun startAccessSharing() {
        screenModelScope.launch {
            val flags = flagsProvider.current()
            // With the flag off, accessSharing stays false and the request queue is never loaded.
            if (!flags.shareAccessV2Enabled) return@launch
            setState { copy(accessSharing = true) }
            loadRequests()
        }
    }

    private fun loadRequests() {
        // Only the latest queue load may write state, which stops an older response from
        // overwriting a newer one.
        requestsJob?.cancel()
        requestsJob = screenModelScope.launch {
            accessRepository.listRequests(args.localRecordingId)
                .onSuccess { all ->
                    setState {
                        // Rows still being resolved keep their busy mark.
                        val busy = requests.filter { it.busy }.map { it.id }.toSet()
                        // Skip anything we just resolved: the load can return rows the resolve hasn't
                        // reflected yet, and they must not flash back in.
                        copy(
                            requests = all.filterNot { it.id in resolvedRequestIds }
                                .map { SharePeopleContract.RequestUi(it.id, it.email, it.message, it.id in busy) },
                        )
                    }
                }
                .onFailure { error ->
                    if (error is CancellationException) throw error
                    // Queue failures are non-blocking: the people list still works without it.
                    Napier.w("SharePeople: could not load access requests: ${error.message}")
                }
        }
    }

    /** Grants or declines one queued request. The row is busy while the call runs; on success it
     *  leaves the queue and a granted share joins the people list, on failure the row stays and
     *  an error line is shown. */
    private fun resolveRequest(id: String, approve: Boolean) {
        val target = currentState.requests.firstOrNull { it.id == id } ?: return
        // A second tap on a row that is still resolving is ignored, so the same request is never
        // resolved twice.
        if (target.busy) return
        setState { copy(requests = requests.requestBusy(id, true), requestErrorMessage = null) }
        screenModelScope.launch {
            accessRepository.resolveRequest(id, approve)
                .onSuccess { promoted ->
                    resolvedRequestIds += id
                    // Analytics get only the outcome.
                    analyticsHelper.logNoteAccessRequestResolved(approve)
                    // The row is removed before the granted person is added, so the queue and the
                    // people list update together.
                    setState { copy(requests = requests.filterNot { it.id == id }) }
                    // Declines, or grants that return no share, leave the people list untouched.
                    promoted?.let { addGranted(it) }
                }
                .onFailure { error ->
                    if (error is CancellationException) throw error
                    val message = text(Res.string.share_access_resolve_error)
                    setState { copy(requests = requests.requestBusy(id, false), requestErrorMessage = message) }
                }
        }
    }

    /** Folds a just-granted share into the visible people list, reusing the same row mapping as
     *  loaded people. A person who already had access is replaced in place, never duplicated. */
    private fun addGranted(granted: NotePersonShare) {
        // A re-granted person who was revoked earlier in this session must not stay filtered out
        // of later loads.
        removedIds.remove(granted.id)
        val mapped = granted.toUi()
        setState {
            val people = if (this.people.any { it.id == mapped.id }) {
                this.people.map { if (it.id == mapped.id) mapped else it }
            } else {
                this.people + mapped
            }
            withSuggestions(copy(people = people))
        }
        // If a load is already running, restart it so its result includes the grant.
        if (loadJob?.isActive == true) {
            // The cancel comes first, so the old job cannot finish after the new one and drop the
            // grant.
            loadJob?.cancel()
            loadPeople()
        }
    }

    private fun List<SharePeopleContract.RequestUi>.requestBusy(
        id: String,
        busy: Boolean,
    ): List<SharePeopleContract.RequestUi> = map { if (it.id == id) it.copy(busy = busy) else it }

    private fun observeAttendees() {
        screenModelScope.launch {
            val flags = flagsProvider.current()
            // Without the flag, attendees stays empty, so withSuggestions yields no suggestions.
            if (!flags.shareSheetAttendeesEnabled) return@launch
            attendeeRepository.observe(args.localRecordingId)
                .catch(SharePeopleViewModelObserveAttendeesClosure1x1())
                .collect(SharePeopleViewModelObserveAttendeesClosure1x2(this@SharePeopleViewModel))
        }
    }

    /** Pickable list = attendees not already taken (pasted chips or who already has access); the
     *  viewer's own address is never offered back to themselves. */
    internal fun withSuggestions(state: SharePeopleContract.State): SharePeopleContract.State = state.run {
        // Addresses are compared in lowercase, so a different letter case does not make an
        // attendee look untaken.
        val taken = (people.map { it.email } + chips.map { it.email })
            .map { it.lowercase(Locale.ROOT) }
            .toSet()
        // The viewer's own address is excluded even when it is not yet taken.
        val self = attendees
            .filter { it.isSelf }
            .map { it.email.trim().lowercase(Locale.ROOT) }
            .toSet()
        val suggestions = attendees
            .map { it to it.email.trim().lowercase(Locale.ROOT) }
            .filter { (_, address) ->
                EmailListParser.isValid(address) && address !in taken && address !in self
            }
            // One address can belong to several attendees; offer it once.
            .distinctBy { it.second }
            .map { (attendee, address) ->
                val name = attendee.name?.trim()?.takeIf { it.isNotEmpty() }
                SharePeopleContract.Suggestion(
                    email = address,
                    // Without a name, the local part of the address is the title.
                    displayName = name ?: address.substringBefore('@'),
                )
            }
        copy(suggestions = suggestions)
    }

    // MARK: - Chips

    private fun addSuggestion(email: String) {
        // Only addresses currently offered are accepted, so a stale tap on a suggestion that has
        // since been taken is dropped.
        if (currentState.suggestions.none { it.email == email }) return
        // The limit counts every chip, invalid ones included.
        if (currentState.chips.size >= MAX_EMAILS) {
            setState { copy(infoMessage = limitMessage(), errorMessage = null) }
            return
        }
        // The address is recorded so the send can report how many recipients came from
        // suggestions.
        suggestedEmails += email
        setState { withSuggestions(withCanSubmit(copy(chips = chips + EmailChip(email), infoMessage = null, errorMessage = null))) }
    }

    /** Turns the typed input into chips, rejecting overflow with a notice. Returns whether
     *  anything was rejected for lack of room. */
    private fun commitInput(): Boolean {
        val typed = currentState.input
        if (typed.isBlank()) {
            // Whitespace-only input is cleared without a notice.
            if (typed.isNotEmpty()) setState { copy(input = "") }
            return false
        }
        val outcome = EmailListParser.parse(typed)
        val invalidReason = if (outcome.invalid.isNotEmpty()) text(Res.string.share_people_invalid_email) else null
        // Addresses already present as chips are skipped, so committing the same text twice adds
        // nothing.
        val existing = currentState.chips.map { it.email }.toSet()
        val fresh = (
            outcome.valid.map { EmailChip(it) } +
                outcome.invalid.map { EmailChip(it, error = invalidReason) }
            ).filterNot { it.email in existing }
        // Room never goes negative. With 20 chips at MAX_EMAILS 20, room is 0 and every fresh
        // address is rejected.
        val room = (MAX_EMAILS - currentState.chips.size).coerceAtLeast(0)
        val overflow = fresh.size > room
        setState {
            withSuggestions(
                withCanSubmit(
                    copy(
                        chips = chips + fresh.take(room),
                        input = "",
                        infoMessage = if (overflow) limitMessage() else null,
                        errorMessage = null,
                    ),
                ),
            )
        }
        return overflow
    }

    // MARK: - Send

    private fun send() {
        // Ignore repeated sends while one is in flight.
        if (currentState.isSubmitting) return
        // If typed addresses overflowed the limit, the send is aborted and the limit notice stays
        // visible rather than sending a partial set.
        if (commitInput()) return
        // Chips flagged invalid by the parser are left out of the request and stay in the composer
        // untouched.
        val addresses = currentState.chips.map { it.email }.filter { EmailListParser.isValid(it) }
        if (addresses.isEmpty()) return
        setState {
            copy(
                chips = chips.map { if (it.email in addresses) it.copy(error = null) else it },
                isSubmitting = true,
                infoMessage = null,
                errorMessage = null,
            )
        }
        screenModelScope.launch {
            repository.send(args.recordingId, args.localRecordingId, addresses)
                .onSuccess { onSent(addresses, it) }
                .onFailure { error ->
                    // Cancellation is not a failure: rethrow so the coroutine actually cancels.
                    if (error is CancellationException) throw error
                    val message = requestError(error)
                    setState { copy(isSubmitting = false, errorMessage = message) }
                }
        }
    }

    /** Keeps the people the server couldn't invite in the composer with their reason; closes
     *  only when the server invited all of them. */
    private fun onSent(submitted: List<String>, outcome: PersonShareSendOutcome) {
        // Statuses are keyed by lowercased address, so a result whose address differs only in case
        // from the submitted one still matches it.
        val byEmail = outcome.results.associate { it.email.lowercase(Locale.ROOT) to it.status }
        // An address with no matching result is treated as not invited and keeps a generic error.
        val invited = submitted.filter { byEmail[it] == PersonShareSendStatus.SENT }
        // The count must be taken before invited addresses are dropped from suggestedEmails below.
        val fromSuggestions = submitted.count { it in suggestedEmails }
        analyticsHelper.logNoteSharedWithPeople(submitted.size, invited.size, fromSuggestions)
        suggestedEmails.removeAll(invited.toSet())
        // Discard any load that started before this send so it can't repaint stale rows.
        loadJob?.cancel()
        // This is safe to clear because outcome.shares reflects every revoke that has already
        // completed.
        removedIds.clear()
        // The send response carries the current share list: show it directly.
        showPeople(outcome.shares)
        val remaining = currentState.chips
            .filterNot { it.email in invited }
            .map { chip ->
                if (chip.email !in submitted) {
                    chip
                } else {
                    val status = byEmail[chip.email]
                    chip.copy(error = reasonFor(status))
                }
            }
        // For example, 2 invited and 1 remaining gives a summary that combines the sent and failed
        // plural phrases.
        val notice = if (remaining.isEmpty()) null else summaryOf(invited.size, remaining.size)
        setState {
            withSuggestions(
                withCanSubmit(
                    copy(chips = remaining, isSubmitting = false, infoMessage = notice),
                ),
            )
        }
        // An empty remainder means every chip was submitted and invited. Addresses was non-empty,
        // so invited is non-empty here and first() has an element.
        if (remaining.isEmpty()) {
            setEffect { SharePeopleContract.Effect.ShowSuccessAndPop(invited.size, invited.first()) }
        }
    }

    private fun reasonFor(status: PersonShareSendStatus?): String = text(
        when (status) {
            PersonShareSendStatus.SELF -> Res.string.share_people_self_error
            PersonShareSendStatus.LIMIT -> Res.string.share_people_daily_limit
            PersonShareSendStatus.EMAIL_FAILED -> Res.string.share_people_email_failed
            PersonShareSendStatus.INVALID -> Res.string.share_people_invalid_email
            PersonShareSendStatus.SENT, PersonShareSendStatus.UNKNOWN, null -> Res.string.share_people_person_error
        },
    )

    private fun requestError(error: Throwable): String {
        val shareError = error as? PersonShareError
        return when {
            // The server's too-many error reuses the same limit text as the local MAX_EMAILS
            // check.
            shareError?.code == "too_many_emails" -> limitMessage()
            shareError?.status == 401 || shareError?.code == "guest_not_allowed" ->
                text(Res.string.share_people_sign_in)
            else -> text(Res.string.share_people_error)
        }
    }

    private fun summaryOf(invited: Int, remaining: Int): String {
        val failed = plurals(Res.plurals.share_people_partial_failed, remaining)
        // With nothing sent, only the failure phrase is shown, for example "1 failed" and never "0
        // sent".
        if (invited == 0) return failed
        val sent = plurals(Res.plurals.share_people_partial_sent, invited)
        return strings(Res.string.share_people_partial_summary, arrayOf(sent, failed))
    }

    // MARK: - Helpers

    /** Send enables with at least one valid committed chip OR one valid address still in the
     *  field. */
    private fun withCanSubmit(state: SharePeopleContract.State): SharePeopleContract.State = state.copy(
        canSubmit = state.chips.any { EmailListParser.isValid(it.email) } || EmailListParser.parse(state.input).valid.isNotEmpty(),
    )

    private fun text(resource: StringResource): String = strings(resource, emptyArray())

    private fun limitMessage(): String =
        strings(Res.string.share_people_limit, arrayOf(MAX_EMAILS))

    companion object {
        // This is the per-send chip cap, used for both the local overflow check and the limit
        // message.
        const val MAX_EMAILS = 20
    }
}

/*
 * Drives a share sheet for one recording. An Open event resets per-note state and seeds the screen
 * state from the arguments, then combines feature flags, attendees, settings, connectivity, team
 * status, team sharing and the private `local` flow into mapped state. User events go through
 * handleEvent to actions that check guest, offline and unsynced cases with blocked(), set a busy
 * flag in `local`, and launch coroutines that call repositories and ports and report back through
 * effects. Each asynchronous result is checked against a generation counter captured at launch, so
 * work that finishes after the sheet closes or switches notes leaves state and effects alone. Two
 * link models sit side by side: a public on/off share link, and access levels loaded from the
 * access repository when accessV2 is set.
 */
package com.peldedex.zentetro.presentation.ui.features.sharesheet

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.logNoteAccessLevelChanged
import com.peldedex.zentetro.analytics.logShareSheetBlocked
import com.peldedex.zentetro.analytics.logShareSheetCopyLink
import com.peldedex.zentetro.analytics.logShareSheetCopyNotes
import com.peldedex.zentetro.analytics.logShareSheetEmailFailed
import com.peldedex.zentetro.analytics.logShareSheetOpened
import com.peldedex.zentetro.analytics.logShareSheetSharePeople
import com.peldedex.zentetro.analytics.logShareSheetShareLink
import com.peldedex.zentetro.analytics.shareSheetCountBucket
import com.peldedex.zentetro.domain.model.attendee.RecordingAttendee
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.model.organization.TeamStatus
import com.peldedex.zentetro.domain.model.share.NoteAccess
import com.peldedex.zentetro.domain.model.share.NoteAccessLevel
import com.peldedex.zentetro.domain.repository.attendee.RecordingAttendeeRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository
import com.peldedex.zentetro.domain.repository.share.NoteAccessRepository
import com.peldedex.zentetro.domain.repository.share.NotePeopleShareRepository
import com.peldedex.zentetro.domain.repository.share.ShareRepository
import com.peldedex.zentetro.domain.usecase.attendee.SyncRecordingAttendeesUseCase
import com.peldedex.zentetro.domain.usecase.organization.ObserveTeamStatusUseCase
import com.peldedex.zentetro.domain.usecase.organization.ShareRecordingUseCase
import com.peldedex.zentetro.domain.usecase.organization.UnshareRecordingUseCase
import com.peldedex.zentetro.platform.network.Konnectivity
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.outlook.SessionProvider
import com.peldedex.zentetro.presentation.utils.markdownToPlainText
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.share_access_msg_left
import zentetro.composeapp.generated.resources.share_access_msg_leave_error
import zentetro.composeapp.generated.resources.share_access_msg_notes_copied
import zentetro.composeapp.generated.resources.share_sheet_msg_link_copied
import zentetro.composeapp.generated.resources.share_sheet_msg_link_error
import zentetro.composeapp.generated.resources.share_sheet_msg_not_synced
import zentetro.composeapp.generated.resources.share_sheet_msg_offline
import zentetro.composeapp.generated.resources.share_sheet_msg_team_error
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString

/**
 * resolveString defaults to Compose resources getString, spreading the format-argument list as
 * varargs; a different function can be passed in its place.
 */
class ShareSheetViewModel(
    internal val shareRepository: ShareRepository,
    internal val shareLinkFlagStore: ShareLinkFlagStore,
    private val attendeeRepository: RecordingAttendeeRepository,
    internal val syncRecordingAttendees: SyncRecordingAttendeesUseCase,
    private val observeTeamStatus: ObserveTeamStatusUseCase,
    internal val shareRecordingUseCase: ShareRecordingUseCase,
    internal val unshareRecordingUseCase: UnshareRecordingUseCase,
    internal val organizationRepository: OrganizationRepository,
    private val connectedCalendars: ConnectedCalendarsReader,
    private val sessionProvider: SessionProvider,
    private val settingsRepository: SettingsRepository,
    internal val flagsProvider: NoteFeatureFlagsProvider,
    private val konnectivity: Konnectivity,
    internal val mailComposer: MailComposerPort,
    internal val shareTextPort: ShareTextPort,
    internal val analyticsHelper: AnalyticsHelper,
    internal val accessRepository: NoteAccessRepository,
    internal val peopleRepository: NotePeopleShareRepository,
    private val leaveSharedNote: LeaveSharedNotePort,
    internal val resolveString: suspend (StringResource, List<Any>) -> String =
        { res, formatArgs -> getString(res, *formatArgs.toTypedArray()) },
) : BaseViewModel<ShareSheetContract.Event, ShareSheetContract.State, ShareSheetContract.Effect>() {

    // Per-open working state that is not part of the contract State. It is one of the sources
    // handed to inputsFlow, and it is replaced wholesale on open and on close.
    internal val local = MutableStateFlow(Local())

    // Bumped on every open/close; async work captured under an older value must not
    // touch state or emit effects for the note that is now shown.
    internal var generation: Int = 0

    // Parent job launched by open for the inputs collector, the calendar read, the access load and
    // the extra closure, so cancelAll can stop them all with one cancel.
    private var flowJobs: Job? = null
    // Action coroutines, tracked so cancelAll() can cancel them on a note switch or close.
    private val actionJobs = mutableListOf<Job>()
    // Reset to empty on open and on close; email reads it to build the default recipient list.
    internal var latestAttendees: List<RecordingAttendee> = emptyList()
    // Set back to true on every open; when false, email adds no default recipients and only an
    // explicitly chosen address is used.
    internal var attendeesFlagOn: Boolean = true
    // toggleTeam proceeds only when this is TeamStatus.Team with isOwner, and invite reads orgId
    // from it; it is reset to Unknown on open and on close.
    internal var latestTeam: TeamStatus = TeamStatus.Unknown

    // Lets loadAccess refuse to start a second load while one is still active; cancelAll cancels
    // it separately because it is launched outside flowJobs.
    private var accessLoadJob: Job? = null

    // Pending access-level saves, keyed by local recording id.
    private val accessSaves: MutableMap<Int, Job> = mutableMapOf()

    // The busy flags (linkBusy, teamBusy, emailBusy, savingAccess, leaving) each stop a second tap
    // from starting the same action. calendarConnected null means unknown (guest, shared view, no
    // session, or a failed read), while calendarResolved only records that the read has finished.
    internal data class Local(
        val args: ShareSheetArgs? = null,
        val linkExists: Boolean = false,
        val linkUrl: String? = null,
        val expanded: Boolean = false,
        val linkBusy: Boolean = false,
        val teamBusy: Boolean = false,
        val emailBusy: Boolean = false,
        val calendarConnected: Boolean? = null,
        val calendarResolved: Boolean = false,
        val teamOverride: Boolean? = null,
        val access: NoteAccess? = null,
        val accessLoading: Boolean = false,
        val accessLoadFailed: Boolean = false,
        val savingAccess: Boolean = false,
        val peopleCount: Int? = null,
        val hasPendingRequests: Boolean = false,
        val leaving: Boolean = false,
    )

    // Default state shown until Open replaces it with state seeded from the arguments.
    override fun createInitialState(): ShareSheetContract.State = ShareSheetContract.State()

    // Open, OnDismiss and OnDone work without an open note; every other event needs the args
    // stored in `local`.
    override fun handleEvent(event: ShareSheetContract.Event) {
        when (event) {
            is ShareSheetContract.Event.Open -> open(event.args)
            ShareSheetContract.Event.OnDismiss -> close()
            // Only asks the UI to dismiss. Unlike OnDismiss it does not call close(), so jobs and
            // `local` stay as they are.
            ShareSheetContract.Event.OnDone -> setEffect { ShareSheetContract.Effect.Dismiss }
            else -> {
                // Before an Open or after close() args is null, so action events are dropped here.
                val args = local.value.args ?: return
                when (event) {
                    ShareSheetContract.Event.OnShareWithPeople -> sharePeople(args)
                    ShareSheetContract.Event.OnShareText -> shareText(args)
                    ShareSheetContract.Event.OnCopyLink -> {
                        // With accessV2 the link comes from the access-level repository; otherwise
                        // it is the legacy public share link.
                        if (currentState.accessV2) copyAccessLink(args) else copyLink(args)
                    }
                    is ShareSheetContract.Event.OnAccessLevelChange -> changeAccessLevel(args, event.level)
                    ShareSheetContract.Event.OnRetryAccess -> retryAccess(args)
                    ShareSheetContract.Event.OnOpenPeople -> openPeople(args)
                    ShareSheetContract.Event.OnShareLink -> shareAccessLink(args)
                    ShareSheetContract.Event.OnCopyNotes -> copyNotes(args)
                    ShareSheetContract.Event.OnLeaveNote -> leaveNote(args)
                    ShareSheetContract.Event.OnExport ->
                        setEffect { ShareSheetContract.Effect.OpenExport(args.exportContent) }
                    ShareSheetContract.Event.OnEmailAll -> email(args, null)
                    is ShareSheetContract.Event.OnEmailOne -> email(args, event.email)
                    ShareSheetContract.Event.OnToggleAttendeesExpanded ->
                        local.update { it.copy(expanded = !it.expanded) }
                    is ShareSheetContract.Event.OnLinkAccessChange -> changeLinkAccess(args, event.on)
                    is ShareSheetContract.Event.OnTeamToggle -> toggleTeam(args, event.on)
                    ShareSheetContract.Event.OnInviteTeammate -> invite(args)
                    ShareSheetContract.Event.OnConnectCalendar -> {
                        // Dismiss is emitted before OpenCalendar, so a collector that handles
                        // effects in order closes the sheet first.
                        setEffect { ShareSheetContract.Effect.Dismiss }
                        setEffect { ShareSheetContract.Effect.OpenCalendar }
                    }
                    // Persists the dismissal. The same setting is read as a flow in inputsFlow,
                    // which is how the card disappears from state.
                    ShareSheetContract.Event.OnDismissCalendarCard ->
                        settingsRepository.saveShareSheetCalendarCardDismissed(true)
                    else -> Unit
                }
            }
        }
    }

    // Bumps generation first, so any coroutine that still reaches an emit or updateLocal after
    // this point sees a stale value. Pending access-level saves in accessSaves are not cancelled
    // here.
    private fun cancelAll() {
        generation++
        flowJobs?.cancel()
        flowJobs = null
        accessLoadJob?.cancel()
        accessLoadJob = null
        // Iterate a copy: completion handlers remove jobs from actionJobs.
        actionJobs.toList().forEach { it.cancel() }
        actionJobs.clear()
    }

    // After this, args is null, so handleEvent ignores action events until the next Open.
    private fun close() {
        cancelAll()
        latestAttendees = emptyList()
        latestTeam = TeamStatus.Unknown
        local.value = Local()
    }

    // Runs the block in screenModelScope and tracks it in actionJobs until it completes, so
    // cancelAll can cancel it on a note switch or close.
    private fun launchAction(block: suspend CoroutineScope.() -> Unit) {
        val job = screenModelScope.launch(block = block)
        actionJobs.add(job)
        job.invokeOnCompletion { actionJobs.remove(job) }
    }

    // Emits only while the captured generation is still current.
    internal fun emit(gen: Int, effect: ShareSheetContract.Effect) {
        if (gen == generation) setEffect { effect }
    }

    // Updates `local` only while the captured generation is still current.
    internal fun updateLocal(gen: Int, transform: (Local) -> Local) {
        if (gen == generation) local.update(transform)
    }

    // cancelAll runs before gen is read, so this open gets a fresh generation and everything from
    // the previous note becomes stale.
    private fun open(args: ShareSheetArgs) {
        cancelAll()
        val gen = generation
        latestAttendees = emptyList()
        latestTeam = TeamStatus.Unknown
        attendeesFlagOn = true
        // linkExists is seeded from the args, so the link row is right before any network call.
        val freshLocal = Local(args = args, linkExists = args.shareLinkExists)
        local.value = freshLocal
        // Maps state from the args alone, so the sheet has content before any of the combined
        // flows emit.
        val seeded =
            ShareSheetStateMapper.map(
                ShareSheetStateMapper.Inputs(
                    title = args.title,
                    isSharedView = args.isSharedView,
                    sharedByName = args.sharedByName,
                    linkExists = args.shareLinkExists,
                    isSynced = args.remoteId != null,
                    isGuest = args.isGuest,
                    summaryStatus = args.summaryStatus,
                    accessV2Flag = args.accessV2,
                    sharedShareId = args.sharedShareId,
                    sharedLinkUrl = args.sharedLinkUrl,
                    sharedAccessLevel = args.sharedAccessLevel,
                    hasNotes = notesText(args) != null,
                ),
            )
        setState { seeded }
        // Ensures logOpened fires once per open, on the first state from the flow rather than on
        // the seeded state.
        var opened = false
        // All four children share one parent so they can be cancelled together through flowJobs.
        flowJobs = screenModelScope.launch {
            launch {
                inputsFlow(args, gen).collect { inputs ->
                    val state = ShareSheetStateMapper.map(inputs)
                    setState { state }
                    if (!opened) {
                        opened = true
                        logOpened(state)
                    }
                }
            }
            launch { readCalendar(args, gen) }
            launch { loadAccess(args, gen) }
            launch(block = ShareSheetViewModelOpenClosure2x4(args, this@ShareSheetViewModel))
        }
    }

    // Guests and shared views skip the read entirely and resolve to null.
    internal suspend fun readCalendar(
        args: ShareSheetArgs,
        gen: Int,
    ) {
        val userId =
            if (args.isGuest || args.isSharedView) {
                null
            } else {
                sessionProvider.current()?.userId
            }
        // connected is true when at least one calendar is returned and false for an empty list. It
        // is null when the result is a failure (getOrNull) or the call throws. calendarResolved is
        // set to true in each of these outcomes.
        val connected =
            if (userId == null) {
                null
            } else {
                try {
                    connectedCalendars.read(userId).getOrNull()?.isNotEmpty()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Napier.w("ShareSheet calendar read failed: ${e.message}")
                    null
                }
            }
        updateLocal(gen) { it.copy(calendarConnected = connected, calendarResolved = true) }
    }

    // True iff the current user has shared this recording with the team.
    private fun sharedWithTeamFlow(args: ShareSheetArgs): Flow<Boolean> =
        flow {
            // With no signed-in user the flow emits a single false.
            val me = sessionProvider.current()?.userId
            if (me == null) {
                emit(false)
            } else {
                // Key joins user id and local recording id with a colon, e.g. user "u1" and
                // recording 42 give "u1:42".
                val key = "$me:${args.localRecordingId}"
                emitAll(SharedWithTeamFlow(organizationRepository.observeSharedRecordings(), key))
            }
        }

    internal fun inputsFlow(
        args: ShareSheetArgs,
        gen: Int,
    ): Flow<ShareSheetStateMapper.Inputs> {
        // Seven sources of different element types. Because `local` is one of them, updates to
        // `local` are among the inputs this flow is built from.
        val flows: List<Flow<*>> =
            listOf(
                flagsProvider.observe(),
                attendeeRepository.observe(args.localRecordingId),
                settingsRepository.getShareSheetCalendarCardDismissed(),
                konnectivity.isConnectedState,
                observeTeamStatus(),
                sharedWithTeamFlow(args),
                local,
            )
        // The unchecked cast is needed because the list holds flows of different element types.
        @Suppress("UNCHECKED_CAST")
        return ShareSheetViewModelInputsFlow((flows as List<Flow<Any?>>).toTypedArray(), this, gen, args)
    }

    // Reports the sheet's state when it first opened. Calendar is read from `local` at that
    // moment, so it is "unknown" if readCalendar has not finished yet.
    internal fun logOpened(s: ShareSheetContract.State) {
        // Counts attendees other than the user; e.g. three attendees including self give 2, and a
        // people row that is not Attendees gives 0.
        val people =
            (s.people as? ShareSheetContract.PeopleRow.Attendees)
                ?.all
                ?.count { !it.isSelf } ?: 0
        val calendar =
            when (local.value.calendarConnected) {
                true -> "true"
                false -> "false"
                null -> "unknown"
            }
        val teamState =
            when (s.team) {
                ShareSheetContract.TeamRow.Hidden -> "hidden"
                is ShareSheetContract.TeamRow.Switch -> "switch"
                is ShareSheetContract.TeamRow.Invite -> "invite"
            }
        analyticsHelper.logShareSheetOpened(
            s.people is ShareSheetContract.PeopleRow.Attendees,
            shareSheetCountBucket(people),
            calendar,
            if (s.accessV2) "access_levels" else if (s.link is ShareSheetContract.LinkRow.On) "on" else "off",
            teamState,
            local.value.args?.isSharedView == true,
        )
    }

    private fun blocked(
        action: String,
        args: ShareSheetArgs,
        needsNetwork: Boolean = true,
    ): Boolean {
        // Checks run in order: a guest is always blocked, even when no network is needed;
        // otherwise an action without needsNetwork passes; then offline blocks; then a synced note
        // passes; anything left is unsynced.
        val reason =
            when {
                args.isGuest -> "guest"
                !needsNetwork -> return false
                !konnectivity.isConnected() -> "offline"
                args.remoteId != null -> return false
                else -> "unsynced"
            }
        // Each block is logged with its action and reason, then shown: register for guests,
        // otherwise an offline or not-synced message.
        analyticsHelper.logShareSheetBlocked(action, reason)
        when (reason) {
            "guest" -> setEffect { ShareSheetContract.Effect.OpenRegister }
            "offline" -> setEffect { ShareSheetContract.Effect.ShowMessage(Res.string.share_sheet_msg_offline) }
            else -> setEffect { ShareSheetContract.Effect.ShowMessage(Res.string.share_sheet_msg_not_synced) }
        }
        // A guest block is not reported as an email failure.
        if (action == "email" && reason != "guest") analyticsHelper.logShareSheetEmailFailed(reason)
        // True means the caller must stop.
        return true
    }

    private fun sharePeople(args: ShareSheetArgs) {
        // Shared-view recipients cannot share with people.
        if (args.isSharedView || blocked("share_people", args)) return
        // blocked() only lets a networked action through when remoteId is set, so this return is a
        // guard.
        val remoteId = args.remoteId ?: return
        analyticsHelper.logShareSheetSharePeople()
        setEffect {
            ShareSheetContract.Effect.OpenSharePeople(args.localRecordingId, remoteId, args.title)
        }
    }

    private fun shareText(args: ShareSheetArgs) {
        // The generation is captured now, so a share started before a note switch cannot touch the
        // new note.
        launchAction(ShareSheetViewModelShareTextClosure(args, this, generation))
    }

    // Returns the recording's share URL when it is reachable and enabled; null otherwise.
    internal suspend fun fetchExistingUrl(
        args: ShareSheetArgs,
        gen: Int,
    ): String? {
        val remoteId = args.remoteId ?: return null
        if (!konnectivity.isConnected()) return null
        val resp = shareRepository.createShareLink(remoteId, args.localRecordingId).getOrNull() ?: return null
        if (!resp.isEnabled) return null
        updateLocal(gen) { it.copy(linkUrl = resp.url) }
        return resp.url
    }

    // reEnabled is true when the link existed but was disabled and this call enabled it; copyLink
    // passes it to analytics.
    internal class EnsuredLink(
        val url: String,
        val reEnabled: Boolean,
    )

    // Returns a usable public link, creating it and re-enabling a disabled one as needed.
    internal suspend fun ensureLink(
        args: ShareSheetArgs,
        gen: Int,
    ): Result<EnsuredLink> {
        /**
         * A note without remoteId cannot have a link, so this fails with no network call.
         */
        val remoteId = args.remoteId ?: return Result.failure(IllegalStateException("not synced"))
        val before = local.value
        /**
         * Reuses the cached link only when both flags agree; otherwise it asks the server.
         */
        if (before.linkExists && before.linkUrl != null) {
            return Result.success(EnsuredLink(before.linkUrl, false))
        }
        /**
         * createShareLink may return a disabled link. In that case enableShareLink is called and
         * its URL is used, e.g. isEnabled=false leads to an enable call and reEnabled=true.
         */
        val created = shareRepository.createShareLink(remoteId, args.localRecordingId)
        val resp =
            created.getOrNull()
                ?: return Result.failure(created.exceptionOrNull() ?: IllegalStateException("create failed"))
        /**
         * The flag store first gets the state the server reported, then true once the enable
         * succeeds.
         */
        shareLinkFlagStore.update(args.localRecordingId, resp.isEnabled)
        var url = resp.url
        if (!resp.isEnabled) {
            val enabled = shareRepository.enableShareLink(remoteId, args.localRecordingId)
            val er =
                enabled.getOrNull()
                    ?: return Result.failure(enabled.exceptionOrNull() ?: IllegalStateException("enable failed"))
            shareLinkFlagStore.update(args.localRecordingId, true)
            url = er.url
        }
        /**
         * Only the current generation records the link, so a stale call cannot mark another note's
         * link as existing.
         */
        updateLocal(gen) { it.copy(linkExists = true, linkUrl = url) }
        return Result.success(EnsuredLink(url, !resp.isEnabled))
    }

    private fun copyLink(args: ShareSheetArgs) {
        // linkBusy stops a second tap from starting a parallel create or enable.
        if (args.isSharedView || local.value.linkBusy) return
        if (blocked("copy_link", args)) return
        val gen = generation
        local.update { it.copy(linkBusy = true) }
        launchAction {
            try {
                val link = ensureLink(args, gen).getOrNull()
                if (link == null) {
                    emit(gen, ShareSheetContract.Effect.ShowMessage(Res.string.share_sheet_msg_link_error))
                } else if (gen == generation) {
                    analyticsHelper.logShareSheetCopyLink(link.reEnabled)
                    emit(
                        gen,
                        ShareSheetContract.Effect.CopyToClipboard(link.url, Res.string.share_sheet_msg_link_copied),
                    )
                    emit(gen, ShareSheetContract.Effect.Dismiss)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Napier.e("ShareSheet copyLink failed", e)
                emit(gen, ShareSheetContract.Effect.ShowMessage(Res.string.share_sheet_msg_link_error))
            } finally {
                // Runs on success, failure and cancellation, so the busy flag never stays set for
                // the current note.
                updateLocal(gen) { it.copy(linkBusy = false) }
            }
        }
    }

    private fun changeLinkAccess(
        args: ShareSheetArgs,
        on: Boolean,
    ) {
        if (args.isSharedView || local.value.linkBusy) return
        // Skips the call when the requested state already matches.
        if (local.value.linkExists == on) return // no-op: don't double-enable / double-disable
        if (blocked("link_access", args)) return
        val gen = generation
        local.update { it.copy(linkBusy = true) }
        // linkBusy is set before the launch; the suspend overload gets the generation captured
        // here.
        launchAction { changeLinkAccess(on, args, gen) }
    }

    private fun email(
        args: ShareSheetArgs,
        onlyEmail: String?,
    ) {
        // In a shared view, email works only on the access-level sheet; shared views also skip the
        // blocked() check.
        val accessSheet = currentState.accessV2
        val recipient = args.isSharedView
        // Parsed as (recipient && !accessSheet) || emailBusy.
        if (recipient && !accessSheet || local.value.emailBusy) return
        if (!recipient && blocked("email", args)) return
        val gen = generation
        // A single chosen address wins; otherwise the owner mails every other attendee.
        val to =
            onlyEmail?.let { listOf(it) }
                ?: if (attendeesFlagOn && !recipient) {
                    latestAttendees.filter { !it.isSelf }.map { it.email }
                } else {
                    emptyList()
                }
        local.update { it.copy(emailBusy = true) }
        launchAction { sendEmail(recipient, args, accessSheet, gen, to, onlyEmail) }
    }

    // Returns silently for shared views, guests, unsynced notes and offline; retryAccess is the
    // path that shows why.
    internal fun loadAccess(
        args: ShareSheetArgs,
        gen: Int,
    ) {
        if (args.isSharedView || args.isGuest || args.remoteId == null || !konnectivity.isConnected()) return
        // A load already in progress is reused rather than started twice.
        if (accessLoadJob?.isActive == true) return
        updateLocal(gen) { it.copy(accessLoading = true, accessLoadFailed = false) }
        // The access read, the people state and the requests state load as concurrent children.
        // accessLoading is cleared once the access read ends, without waiting for the other two.
        accessLoadJob = screenModelScope.launch {
            // Let a pending level change land before reading the access back.
            accessSaves[args.localRecordingId]?.join()
            launch {
                accessRepository.getAccess(args.localRecordingId).fold(
                    onSuccess = { applyAccess(args, gen, it) },
                    onFailure = { updateLocal(gen) { l -> l.copy(accessLoadFailed = true) } },
                )
                updateLocal(gen) { it.copy(accessLoading = false) }
            }
            launch {
                loadPeopleState(args, gen)
            }
            launch {
                loadRequestsState(args, gen)
            }
        }
    }

    // Mirrors the level into the legacy flag store: ANYONE counts as an enabled link and any other
    // level as disabled.
    internal suspend fun applyAccess(
        args: ShareSheetArgs,
        gen: Int,
        access: NoteAccess,
    ) {
        updateLocal(gen) { it.copy(access = access) }
        shareLinkFlagStore.update(args.localRecordingId, access.level == NoteAccessLevel.ANYONE)
    }

    // Unlike loadAccess, this goes through blocked(), so guests, offline users and unsynced notes
    // get a message instead of nothing.
    private fun retryAccess(args: ShareSheetArgs) {
        if (args.isSharedView) return
        if (blocked("link_access", args)) return
        loadAccess(args, generation)
    }

    // Ignores the change while a link action or save is running, when access is not loaded yet,
    // when the level is unchanged, or when TEAM is picked but not available.
    private fun changeAccessLevel(
        args: ShareSheetArgs,
        level: NoteAccessLevel,
    ) {
        if (args.isSharedView || local.value.linkBusy || local.value.savingAccess) return
        if (accessSaves[args.localRecordingId]?.isActive == true) return
        val before = local.value.access ?: return
        if (before.level == level) return
        if (level == NoteAccessLevel.TEAM && !before.teamAvailable) return
        if (blocked("link_access", args)) return
        val remoteId = args.remoteId ?: return
        val gen = generation
        // Optimistic: show the new level right away, roll back on failure.
        local.update { it.copy(access = before.copy(level = level), savingAccess = true) }
        val job =
            screenModelScope.launch(start = CoroutineStart.LAZY) {
                val result = accessRepository.setAccess(remoteId, args.localRecordingId, level)
                val saved = result.getOrNull()
                if (saved == null) {
                    Napier.w("ShareSheet access change failed: ${result.exceptionOrNull()?.message}")
                    // On failure the level shown reverts to the value from before the optimistic
                    // update.
                    updateLocal(gen) { it.copy(access = before, savingAccess = false) }
                    setEffect { ShareSheetContract.Effect.ShowMessage(Res.string.share_sheet_msg_link_error) }
                    return@launch
                }
                analyticsHelper.logNoteAccessLevelChanged(saved.level.name.lowercase())
                applyAccess(args, gen, saved)
                updateLocal(gen) { it.copy(savingAccess = false) }
                // Launched on its own and not awaited, so savingAccess clears without waiting for
                // the refresh.
                screenModelScope.launch { refreshTeamCache() }
            }
        accessSaves[args.localRecordingId] = job
        job.start()
    }

    // A failed refresh is only logged; the access change it follows has already been applied.
    internal suspend fun refreshTeamCache() {
        try {
            organizationRepository.refreshAll()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Napier.w("ShareSheet refreshAll failed: ${e.message}")
        }
    }

    // Resolves the note's access URL, creating one at the current level when none exists.
    internal suspend fun accessLink(
        args: ShareSheetArgs,
        gen: Int,
    ): String? {
        // Waits for a pending level save, so the URL matches the saved level.
        val remoteId = args.remoteId ?: return null
        accessSaves[args.localRecordingId]?.join()
        // Uses the loaded access and falls back to a fresh read; if neither gives a value there is
        // no link.
        val current =
            local.value.access
                ?: accessRepository.getAccess(args.localRecordingId).getOrNull()
                ?: return null
        current.url?.let {
            updateLocal(gen) { l -> l.copy(access = current) }
            return it
        }
        // When the access has no URL, setAccess at the unchanged level is called to get one, e.g.
        // TEAM with url null leads to setAccess(TEAM), whose result is applied and its URL
        // returned.
        val created = accessRepository.setAccess(remoteId, args.localRecordingId, current.level).getOrNull() ?: return null
        applyAccess(args, gen, created)
        return created.url
    }

    // The user's own note needs a network link that passes blocked(). A shared view uses
    // sharedLinkUrl from the args with no network check and stops when that URL is absent.
    private fun withAccessLink(
        args: ShareSheetArgs,
        action: String,
        block: suspend (Int, String) -> Unit,
    ) {
        if (local.value.linkBusy || local.value.savingAccess) return
        val own = !args.isSharedView
        if (!own && args.sharedLinkUrl == null) return
        if (own && blocked(action, args)) return
        val gen = generation
        local.update { it.copy(linkBusy = true) }
        launchAction {
            try {
                val url = if (own) accessLink(args, gen) else args.sharedLinkUrl
                if (url == null) {
                    emit(gen, ShareSheetContract.Effect.ShowMessage(Res.string.share_sheet_msg_link_error))
                } else if (gen == generation) {
                    // The block runs only for the current generation; a null URL or a thrown error
                    // shows the link error message instead.
                    block(gen, url)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Napier.e("ShareSheet $action failed", e)
                emit(gen, ShareSheetContract.Effect.ShowMessage(Res.string.share_sheet_msg_link_error))
            } finally {
                // Runs in every outcome, so linkBusy never stays set for the current note.
                updateLocal(gen) { it.copy(linkBusy = false) }
            }
        }
    }

    private fun copyAccessLink(args: ShareSheetArgs) {
        withAccessLink(args, "copy_link") { gen, url ->
            analyticsHelper.logShareSheetCopyLink(false)
            emit(gen, ShareSheetContract.Effect.CopyToClipboard(url, Res.string.share_sheet_msg_link_copied))
            emit(gen, ShareSheetContract.Effect.Dismiss)
        }
    }

    private fun shareAccessLink(args: ShareSheetArgs) {
        // Hands the URL and title to the share port. No Dismiss is emitted, so the sheet stays
        // open.
        withAccessLink(args, "share_link") { _, url ->
            analyticsHelper.logShareSheetShareLink()
            shareTextPort.shareText(url, args.title)
        }
    }

    // Behaves the same as sharePeople: same guard, analytics event and effect.
    private fun openPeople(args: ShareSheetArgs) {
        if (args.isSharedView || blocked("share_people", args)) return
        val remoteId = args.remoteId ?: return
        analyticsHelper.logShareSheetSharePeople()
        setEffect {
            ShareSheetContract.Effect.OpenSharePeople(args.localRecordingId, remoteId, args.title)
        }
    }

    // Plain-text notes: the summary when present, otherwise the transcript.
    internal fun notesText(args: ShareSheetArgs): String? =
        args.summaryMarkdown?.takeIf { it.isNotBlank() }?.let { markdownToPlainText(it).trim() }
            ?: args.transcriptText?.takeIf { it.isNotBlank() }

    // No guest or network check, since the text comes from the args; with no summary or transcript
    // text it does nothing. The seeded hasNotes uses the same notesText call.
    private fun copyNotes(args: ShareSheetArgs) {
        val text = notesText(args) ?: return
        analyticsHelper.logShareSheetCopyNotes()
        setEffect { ShareSheetContract.Effect.CopyToClipboard(text, Res.string.share_access_msg_notes_copied) }
        setEffect { ShareSheetContract.Effect.Dismiss }
    }

    private fun leaveNote(args: ShareSheetArgs) {
        // Only a recipient in a shared view with a share id can leave a note.
        val shareId = args.sharedShareId ?: return
        if (!args.isSharedView || local.value.leaving) return
        // Checks connectivity directly instead of through blocked(), so no blocked event is
        // logged.
        if (!konnectivity.isConnected()) {
            setEffect { ShareSheetContract.Effect.ShowMessage(Res.string.share_sheet_msg_offline) }
            return
        }
        val gen = generation
        local.update { it.copy(leaving = true) }
        screenModelScope.launch {
            val ok =
                try {
                    // A failed Result and a thrown exception both count as not ok; only the
                    // exception's class name is logged.
                    leaveSharedNote.leave(shareId).isSuccess
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Napier.e("ShareSheet leave failed: ${e::class.simpleName}")
                    false
                }
            updateLocal(gen) { it.copy(leaving = false) }
            setEffect {
                if (ok) {
                    ShareSheetContract.Effect.LeftNote(Res.string.share_access_msg_left)
                } else {
                    ShareSheetContract.Effect.ShowMessage(Res.string.share_access_msg_leave_error)
                }
            }
        }
    }

    private fun toggleTeam(
        args: ShareSheetArgs,
        on: Boolean,
    ) {
        // Only a team owner can change team sharing; solo and unknown statuses return here.
        if (args.isSharedView || local.value.teamBusy) return
        val team = latestTeam as? TeamStatus.Team ?: return
        if (!team.isOwner) return
        if (blocked("team", args)) return
        val gen = generation
        // The local id is widened to Long for runToggleTeam.
        val localId = args.localRecordingId.toLong()
        // teamOverride shows the requested switch position while the call runs; the inputs flow
        // clears it once the shared-recordings cache agrees, and a failure clears it at once.
        local.update { it.copy(teamBusy = true, teamOverride = on) }
        launchAction { runToggleTeam(on, localId, team, gen) }
    }

    private fun invite(args: ShareSheetArgs) {
        // needsNetwork is false, so only guests are blocked; invites open even when offline or
        // unsynced.
        if (args.isSharedView || blocked("invite", args, needsNetwork = false)) return
        // Only SoloTeam and Team carry an org id; any other status passes null to the invite
        // screen.
        val orgId =
            when (val team = latestTeam) {
                is TeamStatus.SoloTeam -> team.orgId
                is TeamStatus.Team -> team.orgId
                else -> null
            }
        setEffect { ShareSheetContract.Effect.OpenInviteTeammate(orgId) }
    }
}

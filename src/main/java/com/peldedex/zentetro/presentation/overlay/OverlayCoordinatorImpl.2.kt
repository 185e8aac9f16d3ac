package com.peldedex.zentetro.presentation.overlay

import androidx.compose.ui.geometry.Rect
import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.logTipDone
import com.peldedex.zentetro.analytics.logTipExpired
import com.peldedex.zentetro.analytics.logTipShown
import com.peldedex.zentetro.analytics.logTipSkipped
import com.peldedex.zentetro.domain.model.tips.TipId
import com.peldedex.zentetro.domain.model.tips.TipsPersistedState
import com.peldedex.zentetro.domain.repository.local.tips.TipsRepository
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.presentation.overlay.tips.TipDefinition
import com.peldedex.zentetro.presentation.overlay.tips.TipRegistry
import com.peldedex.zentetro.presentation.overlay.tips.TipSelector
import com.peldedex.zentetro.presentation.overlay.tips.TipTrack
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Coordinates overlays (system overlays, tips, prompts) so that at most one
 * holds the slot at a time. Policy — what may show, when, what waits, what
 * yields — lives in [settle]; this class feeds it events and applies its
 * outcomes.
 *
 * One lock-free [MutableStateFlow] holds an immutable [State]. Every mutation
 * is a CAS loop in [mutate]: apply the change, [settle] the result, then
 * publish and run the accumulated [Fx] (deferred completions, repository
 * writes and analytics — never inside the loop).
 *
 * Time is injected ([clock]). Calm-timer wake-ups are a single coroutine that
 * sleeps to the state's next wake moment and re-settles.
 */
class OverlayCoordinatorImpl(
    private val tipsRepository: TipsRepository,
    private val analytics: AnalyticsHelper,
    private val scope: CoroutineScope,
    private val platform: AppPlatform,
    internal val clock: () -> Long,
    private val isDebug: Boolean = false,
) : OverlayCoordinator, OverlayHostBridge, TipsConfigSink, TipsConfigSource {

    // --- State model ----------------------------------------------------------

    internal data class AnchorInfo(val bounds: Rect, val stableSince: Long)

    internal data class Held(
        val grant: OverlayGrant,
        val def: TipDefinition?,
        val registry: Boolean,
        val visitId: Long?,
        val grantedAt: Long = 0L,
    ) {
        val kind: OverlayKind get() = grant.request.kind
    }

    internal class Waiter(
        val ticket: OverlayTicket,
        val deferred: CompletableDeferred<OverlayTicket?>,
        val screenBound: Boolean,
        val boundVisit: Long?,
    ) {
        val kind: OverlayKind get() = ticket.request.kind
    }

    internal data class Visit(
        val id: Long,
        val screen: OverlayScreen,
        val startedAt: Long,
        /** Whether a tip has been shown during this visit (pacing). */
        val tipShown: Boolean = false,
        /** A registry tip preempted mid-show; resumes when calm returns. */
        val suspendedTip: TipDefinition? = null,
        /**
         * Grant-chaining: set when a registry tip on a multi-step track gets
         * GotIt. The next registry tip on the same track may then be granted
         * in the same visit (see [OverlayCoordinatorImpl.tryGrant]). One-shot:
         * consumed by the next grant attempt. Never set for SINGLE tips.
         */
        val chainTrack: TipTrack? = null,
    )

    internal data class State(
        val holder: Held? = null,
        val blockers: Map<Long, String> = emptyMap(),
        val waiters: List<Waiter> = emptyList(),
        val visit: Visit? = null,
        val anchors: Map<OverlayAnchor, AnchorInfo> = emptyMap(),
        val contexts: Map<OverlayScreen, TipContext> = emptyMap(),
        val hostBounds: Rect? = null,
        val resumed: Boolean = true,
        val imeVisible: Boolean = false,
        val tipsEnabled: Boolean = true,
        val maxPerSession: Int = PacingPolicy.DEFAULT_MAX_TIPS_PER_SESSION,
        val session: OverlaySession = OverlaySession(0, 0, 0),
        val persisted: TipsPersistedState = TipsPersistedState(),
        /** Tips already reported as expired this process (report once). */
        val expiredLogged: Set<TipId> = emptySet(),
        val nextId: Long = 1,
        /** False until the persisted tips state has been loaded. */
        val loaded: Boolean = false,
        /** Next moment worth re-settling at; null = wait for input. */
        val wakeAt: Long? = null,
    )

    /** Side effects of one mutation, run after the state is published. */
    internal class Fx {
        private val list = mutableListOf<() -> Unit>()
        fun add(block: () -> Unit) {
            list.add(block)
        }
        fun run() = list.forEach { it() }
    }

    // --- Observable flows ------------------------------------------------------

    internal val state = MutableStateFlow(State())

    private val slotFlow = MutableStateFlow<OverlayGrant?>(null)
    override val slot: StateFlow<OverlayGrant?> = slotFlow

    private val sessionFlow = MutableStateFlow(state.value.session)
    override val session: StateFlow<OverlaySession> = sessionFlow

    private val shownTipFlow = MutableStateFlow<ShownTip?>(null)
    override val shownTip: StateFlow<ShownTip?> = shownTipFlow

    override val tipsEnabled: Boolean get() = state.value.tipsEnabled

    private var lastLoggedSlot: String? = "free"
    private var conflicts = 0

    init {
        // Every emission of the persisted tips state lands in the state and
        // re-settles.
        scope.launch {
            // The first emission sets loaded, which unlocks tip grants and the pruning of finished
            // tip waiters in settle.
            tipsRepository.observe().collect { persisted ->
                mutate { s, _, fx ->
                    s.copy(persisted = persisted, loaded = true) to Unit
                }
            }
        }
        // Calm-timer wake-up: sleeps to the state's next wake moment and
        // re-settles; a new wake moment cancels the pending sleep.
        scope.launch {
            state
                .map { it.wakeAt }
                .distinctUntilChanged()
                .collectLatest { wakeAt ->
                    if (wakeAt == null) return@collectLatest
                    // A wake moment already in the past gives a non-positive delay, which returns
                    // at once and re-settles immediately.
                    delay(wakeAt - clock())
                    // An identity mutation is enough: settle reruns against the new clock value
                    // and may grant or reschedule.
                    mutate { s, _, _ -> s to Unit }
                }
        }
    }

    // --- Core mutation loop ----------------------------------------------------

    private fun <R> mutate(block: (State, Long, Fx) -> Pair<State, R>): R {
        while (true) {
            val old = state.value
            val now = clock()
            val fx = Fx()
            // A fresh Fx is built per attempt, so effects queued by a losing attempt are discarded
            // and never run.
            val (changed, result) = block(old, now, fx)
            val settled = settle(changed, now, fx)
            // compareAndSet compares State by equals, not identity; a concurrent write that
            // produced an equal state still lets this one win, which is harmless because the
            // content matches. On a lost race the whole block and settle rerun on the fresh value,
            // so blocks must stay free of side effects and push them into fx instead.
            if (state.compareAndSet(old, settled)) {
                publish()
                // Effects run only after the state is published, so a deferred completed here
                // resumes a caller that already sees the granted slot.
                fx.run()
                return result
            }
        }
    }

    internal fun publish() {
        // Re-reads until no other mutation slipped in between, so slot, session and shownTip are
        // all derived from one published state rather than a mix of two.
        do {
            val s = state.value
            slotFlow.value = s.holder?.grant
            sessionFlow.value = s.session
            shownTipFlow.value = shownTipOf(s)
        } while (state.value !== s)
        val slotState = state.value.holder?.let { "${it.kind}:${it.grant.request.id}" } ?: "free"
        if (slotState != lastLoggedSlot) {
            lastLoggedSlot = slotState
            Napier.i("OVERLAY_SLOT $slotState")
        }
    }

    private fun shownTipOf(s: State): ShownTip? {
        // Only registry tips whose anchor is currently measured are exposed; explicit tips have no
        // ShownTip.
        if (s.holder == null || s.holder.def == null || !s.holder.registry) return null
        val info = s.anchors[s.holder.def.anchor] ?: return null
        val (index, total) = dotsFor(s, s.holder.def)
        return ShownTip(s.holder.grant.ticket, s.holder.def, info.bounds, index, total)
    }

    /**
     * Position/total of the shown tip within its track — platform-eligible
     * tips that are the shown one, already done, or currently satisfiable —
     * so the progress dots only count steps the user could really reach now.
     */
    private fun dotsFor(s: State, def: TipDefinition): Pair<Int, Int> {
        val context = s.contexts[def.screen]
        val candidates = TipRegistry.all
            .filter { it.track == def.track && platform in it.platforms }
            .sortedWith(Comparator { a, b -> compareValues(a.priority, b.priority) })
            .filterNot {
                // The shown tip and done tips always count; a tip that is not done counts only if
                // its anchor is present, it is unfinished and its trigger holds now.
                it.id != def.id && it.id !in s.persisted.done &&
                    (context == null || s.persisted.isFinished(it.id) || !s.anchors.containsKey(it.anchor) || !it.trigger(context, s.persisted))
            }
        return if (def.track == TipTrack.SINGLE || candidates.size <= 1) {
            0 to 1
        } else {
            // If the shown tip dropped out of the list, coerceAtLeast puts it at index 0 rather
            // than -1.
            candidates.indexOfFirst { it.id == def.id }.coerceAtLeast(0) to candidates.size
        }
    }

    // --- Gate plumbing ---------------------------------------------------------

    private fun launchRepo(block: suspend () -> Unit) {
        scope.launch { block() }
    }

    /** Earliest moment at which [kind] is calm (on [anchor], if given); null if it can't be. */
    private fun calmFor(
        s: State,
        now: Long,
        kind: OverlayKind,
        anchor: OverlayAnchor? = null,
        visit: Visit? = s.visit,
    ): Long? {
        val info = anchor?.let { s.anchors[it] }
        return CalmGate.nextCalmAtMs(
            now,
            kind,
            s.blockers.isNotEmpty(),
            s.resumed,
            s.imeVisible,
            visit?.startedAt,
            anchor != null,
            info?.bounds,
            info?.stableSince,
            s.hostBounds,
        )
    }

    private fun isCalm(s: State, now: Long, kind: OverlayKind, anchor: OverlayAnchor? = null): Boolean =
        calmFor(s, now, kind, anchor)?.let { it <= now } == true

    private fun tipsOff(s: State): Boolean = !s.tipsEnabled || s.persisted.allSkipped

    private fun tipPacingOk(s: State): Boolean {
        val visit = s.visit ?: return false
        return PacingPolicy.canShowTip(visit.tipShown, s.session.tipsShown, s.maxPerSession)
    }

    private fun promptPacingOk(s: State): Boolean {
        val visit = s.visit ?: return false
        return PacingPolicy.canShowPrompt(visit.tipShown, s.session.promptsShown)
    }

    private fun validFor(w: Waiter, visit: Visit): Boolean =
        !w.screenBound || w.boundVisit == visit.id

    private fun best(list: List<Waiter>): Waiter? =
        list.minWithOrNull(compareBy({ -it.ticket.request.priority }, { it.ticket.id }))

    private fun explicitTipId(w: Waiter): TipId? =
        TipId.fromKey(w.ticket.request.id)

    // --- Settle machine (the single policy authority) ---------------------------

    /**
     * Reconcile external changes (waiter queues, blockers, context) into the
     * active overlays, then try one grant. Runs inside the CAS loop; every
     * persistence write and wake-up goes through [fx].
     */
    internal fun settle(s0: State, now: Long, fx: Fx): State {
        var s = s0

        // --- Preparation (idempotent external consequences) -------------------
        if (s.loaded) {
            // Waiters whose tip already finished while waiting are dead:
            // resolve them to "not shown".
            val (finished, kept) = s.waiters.partition { w ->
                w.kind == OverlayKind.TIP &&
                    explicitTipId(w)?.let { id -> s.persisted.isFinished(id) } == true
            }
            // Completions go through fx, so a waiter is resolved only if this attempt wins the
            // CAS.
            if (finished.isNotEmpty()) {
                finished.forEach { w -> fx.add { w.deferred.complete(null) } }
                s = s.copy(waiters = kept)
            }
        }
        if (tipsOff(s)) {
            // With tips off every queued tip waiter resolves to null, and a suspended tip is
            // dropped with a possible expiry log.
            val (tipWaiters, others) = s.waiters.partition { it.kind == OverlayKind.TIP }
            tipWaiters.forEach { w -> fx.add { w.deferred.complete(null) } }
            s = s.copy(waiters = others)
            s = dropSuspended(s, fx)
        }
        s.visit?.suspendedTip?.let { suspended ->
            if (suspended.id in s.persisted.done) {
                // A suspended tip completed elsewhere is logged as done by action and is not
                // resumed.
                s = dropSuspended(s, fx, countDone = true)
            }
        }
        // A held tip yields when tips turn off, when it was completed, or
        // when calm can no longer be reached for it.
        val held = s.holder
        if (held != null && held.kind == OverlayKind.TIP) {
            val heldId = held.def?.id
            if (tipsOff(s)) {
                s = releaseHolder(s, OverlayOutcome.Dismissed, fx)
            } else if (heldId != null && heldId in s.persisted.done) {
                s = releaseHolder(s, OverlayOutcome.Done, fx)
            } else if (shouldPreempt(s, held, now)) {
                val visit = s.visit
                s = releaseHolder(s, OverlayOutcome.Preempted, fx)
                // Only a registry tip from this same visit is resumable; explicit tips and tips
                // from an older visit go to the expiry check instead.
                if (held.registry && held.def != null && visit != null && held.visitId == visit.id) {
                    s = s.copy(visit = visit.copy(suspendedTip = held.def))
                } else if (heldId != null) {
                    // Not resumable: the interruption may count toward expiry.
                    s = logExpiryIfDue(s, heldId, fx)
                }
            }
        }

        // --- Grant ------------------------------------------------------------
        var wakeAt: Long? = null
        if (s.holder == null) {
            // The chain marker is one-shot: tryGrant receives it, and the
            // visit drops it whether or not a grant follows.
            val chain = s.visit?.chainTrack
            // The marker is cleared before tryGrant runs, so a failed chain attempt cannot be
            // retried on a later settle.
            if (chain != null) s = s.copy(visit = s.visit?.copy(chainTrack = null))
            val next = tryGrant(s, now, fx, chain)
            // The wake moment is computed only when nothing was granted; a live holder leaves
            // wakeAt null until it is released.
            if (next == null) {
                wakeAt = nextWake(s, now)
            } else {
                s = next
            }
        }
        // Copying only on change keeps the state equal when nothing moved, so an identity mutate
        // does not make the wake flow emit again.
        return if (s.wakeAt == wakeAt) s else s.copy(wakeAt = wakeAt)
    }

    private fun tryGrant(s: State, now: Long, fx: Fx, chain: TipTrack? = null): State? {
        // 1. System overlays.
        if (isCalm(s, now, OverlayKind.SYSTEM)) {
            // System overlays are checked before the visit test, so they can be granted even with
            // no screen entered.
            best(s.waiters.filter { it.kind == OverlayKind.SYSTEM })?.let { return grantWaiter(s, it, fx) }
        }
        val visit = s.visit ?: return null

        // 1b. Grant-chaining: chained registry tip preempts everything tip-level
        //     (system overlays, already served above, still win).
        if (chain != null && s.loaded && !tipsOff(s) &&
            PacingPolicy.canChainTip(s.session.tipsShown, s.maxPerSession) &&
            visit.suspendedTip == null
        ) {
            // Only anchors whose own calm has been reached are offered to the selector, so a
            // chained tip never lands on a moving anchor.
            val calmAnchors = s.anchors.keys.filter { isCalm(s, now, OverlayKind.TIP, it) }.toSet()
            val def = TipSelector.select(
                visit.screen,
                s.contexts[visit.screen],
                s.persisted,
                calmAnchors,
                platform,
                s.tipsEnabled,
                emptySet(),
                chain,
            )
            if (def != null) return grantRegistry(s, visit, def, fx, resume = false)
        }

        // 2. Tips: the suspended tip resumes before anything new.
        val resume = resumeOrSelect(s, visit, now)
        // resumeOrSelect returns a deferred action, so fx is applied only to the grant that is
        // actually chosen.
        if (resume != null) return resume(fx)

        // 3. Contextual prompts, screen-bound.
        if (isCalm(s, now, OverlayKind.PROMPT) && promptPacingOk(s)) {
            val w = best(s.waiters.filter { it.kind == OverlayKind.PROMPT && validFor(it, visit) })
            if (w != null) return grantWaiter(s, w, fx)
        }

        return null
    }

    /**
     * Tip choice: the suspended registry tip resumes first; otherwise the
     * registry pick competes with the best explicit tip waiter (explicit wins
     * ties). Returns the grant to apply, or null.
     */
    private fun resumeOrSelect(s: State, visit: Visit, now: Long): ((Fx) -> State)? {
        val suspended = visit.suspendedTip
        if (suspended != null) {
            if (!s.loaded || tipsOff(s) || suspended.id in s.persisted.done) return null
            if (!isCalm(s, now, OverlayKind.TIP, suspended.anchor)) return null
            return { fx -> grantRegistry(s, visit, suspended, fx, resume = true) }
        }
        if (!s.loaded || tipsOff(s) || !tipPacingOk(s)) return null

        val calmAnchors = s.anchors.keys.filter { isCalm(s, now, OverlayKind.TIP, it) }.toSet()
        val selected = TipSelector.select(
            visit.screen,
            s.contexts[visit.screen],
            s.persisted,
            calmAnchors,
            platform,
            s.tipsEnabled,
            emptySet(),
        )
        // Explicit tip waiters have no anchor, so they are judged by tip calm alone, without an
        // anchor's stability.
        val explicit = if (isCalm(s, now, OverlayKind.TIP)) {
            best(
                s.waiters.filter { w ->
                    w.kind == OverlayKind.TIP &&
                        validFor(w, visit) &&
                        // Never show a tip that became finished while waiting.
                        explicitTipId(w)?.let { s.persisted.isFinished(it) } != true
                }
            )
        } else {
            null
        }
        val priorityOf = { w: Waiter ->
            explicitTipId(w)?.let { TipRegistry.of(it).priority } ?: w.ticket.request.priority
        }
        // Priority ties go to the explicit waiter. An explicit tip with a registry id competes
        // with its registry priority, not the request priority, so both sides are compared on the
        // same scale.
        if (explicit != null && (selected == null || priorityOf(explicit) >= selected.priority)) {
            return { fx -> grantWaiter(s, explicit, fx) }
        }
        if (selected != null) {
            return { fx -> grantRegistry(s, visit, selected, fx, resume = false) }
        }
        return null
    }

    private fun counted(s: State, visitId: Long?, kind: OverlayKind): State = when (kind) {
        OverlayKind.TIP -> {
            s.copy(
                visit = s.visit?.copy(tipShown = true),
                session = s.session.copy(tipsShown = s.session.tipsShown + 1),
            )
        }
        OverlayKind.PROMPT -> s.copy(session = s.session.copy(promptsShown = s.session.promptsShown + 1))
        OverlayKind.SYSTEM -> s
    }

    /** Record the impression and tip_shown for a granted tip (fx-deferred). */
    private fun shownEffects(s: State, def: TipDefinition, fx: Fx): State {
        val sessionIndex = s.session.index
        // The impression number includes this show; for example, two earlier impressions make this
        // one the third.
        val impression = s.persisted.impressionsOf(def.id) + 1
        launchRepoFx(fx) { tipsRepository.markShown(def.id, sessionIndex) }
        fx.add {
            analytics.logTipShown(def.id.key, def.screen.name.lowercase(), sessionIndex, impression)
        }
        // The impression is written into the local state right away, so later settles see it
        // before the repository emits again.
        return s.copy(
            persisted = s.persisted.copy(
                impressions = s.persisted.impressions + (def.id to impression),
                lastTipSessionIndex = sessionIndex,
            )
        )
    }

    private fun grantWaiter(s: State, w: Waiter, fx: Fx): State {
        val kind = w.kind
        var next = s.copy(waiters = s.waiters - w)
        // next.visit is the current visit, so counted marks tipShown on it; the visitId argument
        // itself is not read.
        next = counted(next, s.visit?.id, kind)
        val def: TipDefinition? = if (kind == OverlayKind.TIP) {
            explicitTipId(w)?.let { TipRegistry.of(it) }
        } else {
            null
        }
        if (def != null) next = shownEffects(next, def, fx)
        val grant = OverlayGrant(w.ticket.request, w.ticket)
        // grantedAt is stamped only for waiter grants; addBlocker reads it to refund a prompt
        // preempted within one second.
        next = next.copy(holder = Held(grant, def, registry = false, visitId = s.visit?.id, grantedAt = clock()))
        fx.add { w.deferred.complete(w.ticket) }
        return next
    }

    private fun grantRegistry(s: State, visit: Visit, def: TipDefinition, fx: Fx, resume: Boolean): State {
        val request = OverlayRequest(def.id.key, OverlayKind.TIP, def.screen, def.priority)
        // A registry tip takes a fresh ticket from nextId, so it never collides with waiter
        // tickets drawn from the same counter.
        val ticket = OverlayTicket(s.nextId, request)
        var next = s.copy(nextId = s.nextId + 1)
        if (resume) {
            // Resuming the suspended tip: the show was already counted.
            next = next.copy(visit = visit.copy(suspendedTip = null))
        } else {
            next = counted(next, visit.id, OverlayKind.TIP)
            next = shownEffects(next, def, fx)
        }
        val grant = OverlayGrant(request, ticket)
        // grantedAt stays at 0 for registry tips.
        return next.copy(holder = Held(grant, def, registry = true, visitId = visit.id))
    }

    /** Earliest future moment worth re-settling at; null = wait for input. */
    private fun nextWake(s: State, now: Long): Long? {
        val visit = s.visit
        val conditions = mutableListOf<Long?>()
        if (visit != null && s.loaded && !tipsOff(s)) {
            val suspended = visit.suspendedTip
            if (suspended != null) conditions.add(calmFor(s, now, OverlayKind.TIP, suspended.anchor))
            // Pacing and selection wakes apply only when nothing is suspended; the suspended tip
            // has its own calm condition above.
            if (visit.suspendedTip == null && tipPacingOk(s)) {
                if (s.waiters.any { it.kind == OverlayKind.TIP && validFor(it, visit) }) {
                    conditions.add(calmFor(s, now, OverlayKind.TIP))
                }
                // Per-anchor: a tip selectable on an anchor gets a re-settle
                // wake at the moment that anchor's own calm is reached.
                for (anchor in s.anchors.keys) {
                    // Each anchor is tried on its own, so the wake lands at that anchor's calm
                    // moment rather than at the latest of them all.
                    val candidate = TipSelector.select(
                        visit.screen,
                        s.contexts[visit.screen],
                        s.persisted,
                        setOf(anchor),
                        platform,
                        s.tipsEnabled,
                        emptySet(),
                    )
                    if (candidate != null) {
                        conditions.add(calmFor(s, now, OverlayKind.TIP, candidate.anchor))
                    }
                }
            }
        }
        if (visit != null && promptPacingOk(s) && s.waiters.any { it.kind == OverlayKind.PROMPT && validFor(it, visit) }) {
            conditions.add(calmFor(s, now, OverlayKind.PROMPT))
        }
        // Only future moments are kept; a condition that is already due is expected to be granted
        // by the current settle.
        return conditions.filterNotNull().filter { it > now }.minOrNull()
    }

    // --- Outcome application (used by settle and by external API) ----------------

    private fun logExpiryIfDue(s: State, id: TipId, fx: Fx): State {
        val persisted = s.persisted
        if (id in persisted.done) return s
        // Expiry is logged only after at least two impressions, once per tip per process, and
        // never for a completed tip.
        if (persisted.impressionsOf(id) < 2 ||
            id in s.expiredLogged
        ) return s
        val key = id.key
        fx.add { analytics.logTipExpired(key) }
        return s.copy(expiredLogged = s.expiredLogged + id)
    }

    private fun releaseHolder(s: State, outcome: OverlayOutcome, fx: Fx): State {
        val held = s.holder ?: return s
        var next = s.copy(holder = null)
        val id = held.def?.id
        if (held.kind == OverlayKind.TIP && id != null) {
            when (outcome) {
                OverlayOutcome.Done, OverlayOutcome.GotIt -> {
                    val method = if (outcome == OverlayOutcome.Done) "action" else "got_it"
                    // Done goes into the local state right away, so this settle sees it without
                    // waiting for the repository to emit.
                    next = next.copy(persisted = next.persisted.copy(done = next.persisted.done + id))
                    launchRepoFx(fx) { tipsRepository.markDone(id) }
                    fx.add { analytics.logTipDone(id.key, method) }
                    // Grant-chaining: GotIt on a registry tip of a multi-step
                    // track gives the visit a one-shot chain token on that
                    // track. SINGLE tips never get one. Requires the tip to
                    // belong to the current visit, so a stale release can
                    // never mint a token.
                    val def = held.def
                    val visit = next.visit
                    if (outcome == OverlayOutcome.GotIt &&
                        held.registry &&
                        def != null &&
                        def.track != TipTrack.SINGLE &&
                        visit != null &&
                        held.visitId?.let { visit.id == it } == true
                    ) {
                        next = next.copy(visit = visit.copy(chainTrack = def.track))
                    }
                }
                // The caller decides between suspending the tip and checking it for expiry.
                OverlayOutcome.Preempted -> Unit // The caller owns the suspension.
                OverlayOutcome.Dismissed, OverlayOutcome.Expired -> {
                    next = logExpiryIfDue(next, id, fx)
                }
                OverlayOutcome.SkippedAll -> {
                    // The count is taken before allSkipped is set, and covers only tips for this
                    // platform that are not yet finished.
                    val remaining = TipRegistry.all.count {
                        it.platforms.contains(platform) &&
                            !next.persisted.isFinished(it.id)
                    }
                    next = next.copy(persisted = next.persisted.copy(allSkipped = true))
                    launchRepoFx(fx) { tipsRepository.skipAll() }
                    fx.add { analytics.logTipSkipped(id.key, remaining) }
                }
            }
        }
        return next
    }

    private fun launchRepoFx(fx: Fx, block: suspend () -> Unit) {
        fx.add { launchRepo(block) }
    }

    /** Drop the suspended tip, logging it as done or as possibly expired. */
    private fun dropSuspended(s: State, fx: Fx, countDone: Boolean = false): State {
        val visit = s.visit ?: return s
        val suspended = visit.suspendedTip ?: return s
        val cleared = s.copy(visit = visit.copy(suspendedTip = null))
        return if (countDone) {
            fx.add { analytics.logTipDone(suspended.id.key, "action") }
            cleared
        } else {
            logExpiryIfDue(cleared, suspended.id, fx)
        }
    }

    /** Preempt the held tip once calm can no longer be reached for it. */
    private fun shouldPreempt(s: State, held: Held, now: Long): Boolean {
        val visit = s.visit ?: return true
        val anchor = if (held.registry) held.def?.anchor else null
        return calmFor(s, now, OverlayKind.TIP, anchor, visit) == null
    }

    // --- OverlayCoordinator ------------------------------------------------------

    override suspend fun request(request: OverlayRequest): OverlayTicket? {
        val deferred = CompletableDeferred<OverlayTicket?>()
        val ticket = mutate { s, _, fx ->
            val ticket = OverlayTicket(s.nextId, request)
            var next = s.copy(nextId = s.nextId + 1)
            // Tip requests that cannot ever show resolve to null at once instead of queueing; when
            // not yet loaded only the tips-off check applies.
            val finishedTip = request.kind == OverlayKind.TIP &&
                (tipsOff(s) || (s.loaded && TipId.fromKey(request.id)?.let { id -> s.persisted.isFinished(id) } == true))
            if (finishedTip) {
                fx.add { deferred.complete(null) }
            } else {
                val screenBound = request.kind != OverlayKind.SYSTEM && request.screen != null
                // A screen-bound request made before its screen is entered keeps a null
                // boundVisit; enterScreen binds it later.
                val boundVisit = if (screenBound) s.visit?.takeIf { it.screen == request.screen }?.id else null
                next = next.copy(
                    waiters = next.waiters + Waiter(ticket, deferred, screenBound, boundVisit)
                )
            }
            next to ticket
        }
        return try {
            deferred.await()
        } catch (cancel: CancellationException) {
            dropTicket(ticket)
            throw cancel
        }
    }

    private fun dropTicket(ticket: OverlayTicket) {
        mutate { s, _, fx ->
            var next = s.copy(waiters = s.waiters.filterNot { it.ticket == ticket })
            if (next.holder?.grant?.ticket == ticket) {
                next = releaseHolder(next, OverlayOutcome.Dismissed, fx)
            }
            next to Unit
        }
    }

    override fun tryRequest(request: OverlayRequest): OverlayTicket? {
        return mutate { s, now, fx ->
            val calmForKind = when (request.kind) {
                OverlayKind.TIP -> s.loaded && !tipsOff(s) && tipPacingOk(s) &&
                    TipId.fromKey(request.id)?.let { id -> s.persisted.isFinished(id) } != true
                OverlayKind.PROMPT -> s.visit != null && promptPacingOk(s)
                OverlayKind.SYSTEM -> true
            }
            val canHold = s.holder == null &&
                s.waiters.none { it.kind.ordinal <= request.kind.ordinal } &&
                isCalm(s, now, request.kind) &&
                calmForKind
            if (!canHold) return@mutate s to null
            val ticket = OverlayTicket(s.nextId, request)
            // The throwaway deferred is completed by grantWaiter but never awaited; the ticket is
            // the return value.
            val w = Waiter(ticket, CompletableDeferred(), screenBound = false, boundVisit = null)
            grantWaiter(s.copy(waiters = s.waiters + w, nextId = s.nextId + 1), w, fx) to ticket
        }
    }

    override fun release(ticket: OverlayTicket, outcome: OverlayOutcome) {
        mutate { s, _, fx ->
            val next = if (s.holder?.grant?.ticket == ticket) {
                releaseHolder(s, outcome, fx)
            } else {
                s
            }
            next to Unit
        }
    }

    override fun addBlocker(reason: String): BlockerHandle {
        val id = mutate { s, _, fx ->
            var next = s
            // A blocker preempts a non-tip holder that yields to blockers;
            // tips are handled by the preempt branch of settle.
            val held = next.holder
            if (held != null && held.kind != OverlayKind.TIP) {
                if (held.grant.request.yieldsToBlockers) {
                    next = releaseHolder(next, OverlayOutcome.Preempted, fx)
                    // A prompt preempted within 1s of its grant refunds its
                    // session count.
                    if (held.kind == OverlayKind.PROMPT && clock() - held.grantedAt < EARLY_REVOKE_MS) {
                        // coerceAtLeast keeps the count at zero or above.
                        next = next.copy(
                            session = next.session.copy(
                                promptsShown = (next.session.promptsShown - 1).coerceAtLeast(0)
                            )
                        )
                    }
                } else {
                    // A holder that doesn't yield: count the conflict and log
                    // it in debug builds.
                    conflicts++
                    if (isDebug) {
                        fx.add {
                            Napier.w("OVERLAY_CONFLICT holder=${held.grant.request.id} blocker=$reason")
                        }
                    }
                }
            }
            // The blocker id is drawn from nextId and taken before the increment, which makes it
            // unique among tickets and visits.
            next.copy(blockers = next.blockers + (next.nextId to reason), nextId = next.nextId + 1) to next.nextId
        }
        return object : BlockerHandle {
            override fun remove() {
                // Removing an already-removed id is a no-op, so calling remove twice is harmless.
                mutate { s, _, _ ->
                    s.copy(blockers = s.blockers - id) to Unit
                }
            }
        }
    }

    private fun endVisit(s: State, fx: Fx): State {
        val visit = s.visit ?: return s
        var next = dropSuspended(s, fx)
        // A tip still held when its visit ends is released as Dismissed.
        val held = next.holder
        if (held != null && held.kind == OverlayKind.TIP) {
            next = releaseHolder(next, OverlayOutcome.Dismissed, fx)
        }
        // Only waiters bound to this visit are dropped; unbound screen waiters and system waiters
        // stay queued.
        val (bound, rest) = next.waiters.partition { it.screenBound && it.boundVisit == visit.id }
        bound.forEach { w -> fx.add { w.deferred.complete(null) } }
        return next.copy(waiters = rest, visit = null)
    }

    override fun enterScreen(screen: OverlayScreen): VisitHandle {
        val visitId = mutate { s, now, fx ->
            var next = endVisit(s, fx)
            val visitId = next.nextId
            var s2 = next.copy(
                visit = Visit(visitId, screen, now),
                nextId = next.nextId + 1,
            )
            // Screen-bound waiters queued for this screen before any visit
            // bind to the new one.
            s2 = s2.copy(
                waiters = s2.waiters.map { w ->
                    if (w.screenBound && w.boundVisit == null && w.ticket.request.screen == screen) {
                        // Rebuilt rather than copied because Waiter is not a data class.
                        Waiter(w.ticket, w.deferred, screenBound = true, boundVisit = visitId)
                    } else {
                        w
                    }
                }
            )
            s2 to visitId
        }
        return object : VisitHandle {
            override fun leave() {
                mutate { s, _, fx ->
                    val next = if (s.visit?.id == visitId) endVisit(s, fx) else s
                    next to Unit
                }
            }
        }
    }

    override fun updateAnchor(anchor: OverlayAnchor, boundsInWindow: Rect?) {
        mutate { s, now, _ ->
            val current = s.anchors[anchor]
            val next = when {
                boundsInWindow == null -> if (current == null) s else s.copy(anchors = s.anchors - anchor)
                // stableSince restarts whenever the bounds change, so a moving anchor keeps
                // pushing back its calm.
                current == null -> s.copy(anchors = s.anchors + (anchor to AnchorInfo(boundsInWindow, now)))
                // Unchanged bounds keep the old stableSince, so the same layout being reported
                // again does not reset stability.
                current.bounds == boundsInWindow -> s
                else -> s.copy(anchors = s.anchors + (anchor to AnchorInfo(boundsInWindow, now)))
            }
            next to Unit
        }
    }

    override fun updateTipContext(screen: OverlayScreen, context: TipContext) {
        mutate { s, _, _ ->
            val next = if (s.contexts[screen] == context) s else s.copy(contexts = s.contexts + (screen to context))
            next to Unit
        }
    }

    // --- OverlayHostBridge --------------------------------------------------------

    override fun setHostBounds(boundsInWindow: Rect?) {
        mutate { s, _, _ ->
            val next = if (s.hostBounds == boundsInWindow) s else s.copy(hostBounds = boundsInWindow)
            next to Unit
        }
    }

    override fun setLifecycleResumed(resumed: Boolean) {
        mutate { s, _, _ ->
            val next = if (s.resumed == resumed) s else s.copy(resumed = resumed)
            next to Unit
        }
    }

    override fun setImeVisible(visible: Boolean) {
        mutate { s, _, _ ->
            val next = if (s.imeVisible == visible) s else s.copy(imeVisible = visible)
            next to Unit
        }
    }

    override fun onAppForeground(nowMs: Long) {
        launchRepo {
            val index = tipsRepository.startSession(nowMs)
            mutate { s, _, _ ->
                val next = if (index > s.session.index) {
                    s.copy(session = OverlaySession(index, 0, 0))
                } else {
                    s
                }
                next to Unit
            }
        }
    }

    override fun onAppBackground(nowMs: Long) {
        launchRepo { tipsRepository.markBackgrounded(nowMs) }
    }

    // --- Tip lifecycle --------------------------------------------------------------

    override fun onTipGotIt(ticket: OverlayTicket) = release(ticket, OverlayOutcome.GotIt)

    override fun onTipSkipAll(ticket: OverlayTicket) = release(ticket, OverlayOutcome.SkippedAll)

    override fun setTipsConfig(enabled: Boolean, maxPerSession: Int) {
        mutate { s, _, _ ->
            val next = if (s.tipsEnabled == enabled && s.maxPerSession == maxPerSession) {
                s
            } else {
                s.copy(tipsEnabled = enabled, maxPerSession = maxPerSession)
            }
            next to Unit
        }
    }

    // --- DEBUG ----------------------------------------------------------------------

    override fun debugState(): String {
        val s = state.value
        return buildString {
            appendLine("holder=${s.holder?.let { "${it.kind}:${it.grant.request.id}" } ?: "free"}")
            appendLine("blockers=${s.blockers.values} conflicts=$conflicts")
            appendLine("waiters=${s.waiters.map { "${it.kind}:${it.ticket.request.id}" }}")
            appendLine("visit=${s.visit?.let { "${it.screen}#${it.id} tipShown=${it.tipShown} suspended=${it.suspendedTip?.id}" }}")
            appendLine("anchors=${s.anchors.keys} host=${s.hostBounds} resumed=${s.resumed} ime=${s.imeVisible}")
            appendLine("session=${s.session} tipsEnabled=${s.tipsEnabled} max=${s.maxPerSession}")
            append("persisted=${s.persisted}")
        }
    }
}

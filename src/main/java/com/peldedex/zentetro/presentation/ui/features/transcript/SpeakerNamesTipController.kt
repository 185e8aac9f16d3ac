package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.presentation.overlay.OverlayCoordinator
import com.peldedex.zentetro.presentation.overlay.OverlayKind
import com.peldedex.zentetro.presentation.overlay.OverlayOutcome
import com.peldedex.zentetro.presentation.overlay.OverlayRequest
import com.peldedex.zentetro.presentation.overlay.OverlayScreen
import com.peldedex.zentetro.presentation.overlay.OverlayTicket
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * One-shot speaker-naming tip on the note screen, shown through the [OverlayCoordinator]:
 * it requests a tip slot on the note screen and hides itself when the slot is granted to
 * another request.
 *
 * The tip is skipped when [isTipDone] reports it as already done; finishing or completing
 * the tip persists that via [markTipDone].
 */
class SpeakerNamesTipController(
    private val coordinator: OverlayCoordinator,
    private val scope: CoroutineScope,
    private val isTipDone: suspend () -> Boolean,
    private val markTipDone: suspend () -> Unit,
    private val onVisibleChanged: (Boolean) -> Unit,
    private val onShown: () -> Unit = {},
    private val onDismissedByUser: () -> Unit = {},
) {
    companion object {
        const val REQUEST_ID = "note_speaker_names"
    }

    private var requested = false
    private var disposed = false
    private var ticket: OverlayTicket? = null
    private var requestJob: Job? = null
    private var watchJob: Job? = null

    /** Cheap per-render guard: names exist and the UI is enabled → ask the coordinator once. */
    fun onNamesAvailable(uiEnabled: Boolean, hasAiNames: Boolean) {
        // Only the first qualifying call launches a request; later renders return here even if the
        // tip was never shown.
        if (requested || disposed || !uiEnabled || !hasAiNames) return
        requested = true
        requestJob =
            scope.launch {
                // A tip already marked done never requests a slot.
                if (isTipDone()) return@launch
                // The request suspends, so the controller may be disposed meanwhile. Re-validate after.
                val t =
                    coordinator.request(
                        OverlayRequest(REQUEST_ID, OverlayKind.TIP, OverlayScreen.NOTE),
                    ) ?: return@launch
                // The controller can be disposed while request suspends; a late grant is handed
                // back at once so the slot is not held by a dead tip.
                if (disposed) {
                    coordinator.release(t, OverlayOutcome.Dismissed)
                    return@launch
                }
                ticket = t
                onVisibleChanged(true)
                onShown()
                // Hide when the slot no longer holds our ticket: something else preempted us.
                watchJob =
                    scope.launch {
                        coordinator.slot.collect { grant ->
                            if (ticket != null && grant?.ticket != t) {
                                ticket = null
                                onVisibleChanged(false)
                            }
                        }
                    }
            }
    }

    fun dismiss() {
        if (finish(OverlayOutcome.GotIt)) onDismissedByUser()
    }

    /** Marks the tip as done, whether or not it is currently shown. */
    fun complete() {
        // Works even before the suspending request returns.
        if (finish(OverlayOutcome.Done)) return
        // Nothing granted yet (still suspended or never requested): cancel a pending request so
        // the tip can't show after it was completed.
        requested = true
        requestJob?.cancel()
        markDone()
    }

    fun dispose() {
        disposed = true
        requestJob?.cancel()
        watchJob?.cancel()
        // A granted ticket is released as Dismissed, which does not mark the tip done.
        ticket?.let { coordinator.release(it, OverlayOutcome.Dismissed) }
        ticket = null
    }

    private fun finish(outcome: OverlayOutcome): Boolean {
        // Without a granted ticket nothing is released, and false tells the caller no tip was
        // shown.
        val t = ticket ?: return false
        ticket = null
        watchJob?.cancel()
        coordinator.release(t, outcome)
        onVisibleChanged(false)
        markDone()
        return true
    }

    private fun markDone() {
        scope.launch {
            try {
                markTipDone()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Best effort; worst case the tip shows once more.
            }
        }
    }
}

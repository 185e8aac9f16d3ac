/*
 * Implements the coordinator contract without any gating: every request immediately gets a new
 * ticket, the slot stays null, and release and all registration calls do nothing.
 */
package com.peldedex.zentetro.presentation.overlay

import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Inert [OverlayCoordinator]: hands out a fresh ticket for every request, never publishes a
 * slot, and ignores releases, blockers, visits, anchors and tip context.
 */
object NoOpOverlayCoordinator : OverlayCoordinator {

    override val slot: StateFlow<OverlayGrant?> = MutableStateFlow(null)
    /**
     * The session stays fixed at OverlaySession(1, 0, 0) and is never updated.
     */
    override val session: StateFlow<OverlaySession> = MutableStateFlow(OverlaySession(1, 0, 0))

    /**
     * The counter is pre-incremented, so the first ticket gets id 1, the next 2, and so on.
     */
    private var nextId = 0L

    override suspend fun request(request: OverlayRequest): OverlayTicket = ticketFor(request)

    override fun tryRequest(request: OverlayRequest): OverlayTicket = ticketFor(request)

    override fun release(ticket: OverlayTicket, outcome: OverlayOutcome) = Unit

    override fun addBlocker(reason: String): BlockerHandle = NoOpHandle

    override fun enterScreen(screen: OverlayScreen): VisitHandle = NoOpHandle

    override fun updateAnchor(anchor: OverlayAnchor, boundsInWindow: Rect?) = Unit

    override fun updateTipContext(screen: OverlayScreen, context: TipContext) = Unit

    private fun ticketFor(request: OverlayRequest): OverlayTicket = OverlayTicket(++nextId, request)

    /**
     * One shared object serves as both handle types, so removing or leaving any returned handle
     * has no effect.
     */
    private object NoOpHandle : BlockerHandle, VisitHandle {

        override fun remove() = Unit

        override fun leave() = Unit
    }
}

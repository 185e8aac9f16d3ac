package com.peldedex.zentetro.presentation.overlay

import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.flow.StateFlow

/**
 * Decides whether an overlay may surface right now for one host. Composables read [slot] to
 * draw the granted overlay; callers that want to present one go through [request] /
 * [tryRequest] first and hand the ticket back via [release] when it goes away.
 */
interface OverlayCoordinator {

    /**
     * The currently granted overlay, or null when nothing may be drawn.
     */
    val slot: StateFlow<OverlayGrant?>

    /** The host's overlay session — see [OverlaySession]. */
    val session: StateFlow<OverlaySession>

    /**
     * Suspends until the host grants `request`, or returns null if it is not granted. The
     * returned ticket must be handed back via [release] when the overlay goes away.
     */
    suspend fun request(request: OverlayRequest): OverlayTicket?

    /**
     * Non-suspending variant of [request] for callers outside a coroutine; returns null if the
     * request is not granted.
     */
    fun tryRequest(request: OverlayRequest): OverlayTicket?

    /**
     * Ends the grant for [ticket]; [outcome] tells the host how the overlay went away.
     */
    fun release(ticket: OverlayTicket, outcome: OverlayOutcome = OverlayOutcome.Dismissed)

    /**
     * Registers a "don't present an overlay right now" signal; see [BlockerHandle].
     */
    fun addBlocker(reason: String): BlockerHandle

    /**
     * Registers the current destination so [CalmGate] can require on-screen time before
     * promoting requests targeted at it. See [VisitHandle].
     */
    fun enterScreen(screen: OverlayScreen): VisitHandle

    /**
     * Registers (or clears, with a null [boundsInWindow]) the window bounds of an on-screen anchor.
     */
    fun updateAnchor(anchor: OverlayAnchor, boundsInWindow: Rect?)

    /**
     * Reports the tip context for [screen].
     */
    fun updateTipContext(screen: OverlayScreen, context: TipContext)
}

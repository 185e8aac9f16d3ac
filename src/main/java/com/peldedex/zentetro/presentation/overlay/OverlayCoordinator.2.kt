package com.peldedex.zentetro.presentation.overlay

/**
 * Безопасный вход с гарантированным [OverlayCoordinator.release].
 *
 * @return `false`, если [OverlayCoordinator.request] не выдал тикет.
 */
public suspend fun OverlayCoordinator.withSlot(
    request: OverlayRequest,
    block: suspend (OverlayTicket) -> OverlayOutcome,
): Boolean {
    val ticket = request(request) ?: return false
    // This is the outcome passed to release when block throws or is cancelled.
    var outcome: OverlayOutcome = OverlayOutcome.Dismissed
    try {
        outcome = block(ticket)
    } finally {
        // Release runs on every exit once a ticket was granted, and the exception still propagates
        // afterwards.
        release(ticket, outcome)
    }
    return true
}

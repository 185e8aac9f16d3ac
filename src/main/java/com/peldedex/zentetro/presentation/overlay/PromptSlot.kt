package com.peldedex.zentetro.presentation.overlay

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlin.coroutines.coroutineContext

private const val PROMPT_RETRY_DELAY_MS = 1_000L

/**
 * Holds [request] in the shared prompt slot, reporting through [onHolding] whether it is
 * currently held. A request that yields to blockers returns once another ticket displaces
 * it; any other request holds the slot until cancelled.
 */
suspend fun OverlayCoordinator.holdSlot(
    request: OverlayRequest,
    onHolding: (Boolean) -> Unit,
) {
    withSlot(request) { ticket ->
        onHolding(true)
        try {
            if (request.yieldsToBlockers) {
                // Wait until the slot no longer holds this ticket.
                slot.first { it?.ticket != ticket }
                OverlayOutcome.Preempted
            } else {
                // Non-yielding requests keep the slot until the caller's coroutine is cancelled.
                awaitCancellation()
            }
        } finally {
            // Runs on preemption and on cancellation alike, so holding never stays true after the
            // ticket is gone.
            onHolding(false)
        }
    }
}

/**
 * Runs [holdSlot] in a loop while the calling coroutine is active, waiting [retryDelayMs]
 * after each hold ends before trying again.
 */
suspend fun OverlayCoordinator.holdSlotWhileActive(
    request: OverlayRequest,
    retryDelayMs: Long = PROMPT_RETRY_DELAY_MS,
    onHolding: (Boolean) -> Unit,
) {
    while (coroutineContext.isActive) {
        holdSlot(request, onHolding)
        // Without this pause a preempted request would rejoin the slot at once, repeatedly
        // contending with the blocker that displaced it.
        delay(retryDelayMs)
    }
}

/**
 * Keeps [request] in the shared prompt slot for as long as [wanted] stays true, re-holding
 * it after it has been displaced. Returns whether this prompt currently holds the slot.
 */
@Composable
fun rememberHoldsPromptSlot(wanted: Boolean, request: OverlayRequest): Boolean {
    val coordinator = LocalOverlayCoordinator.current
    var holding by remember { mutableStateOf(false) }
    // Keyed on request.id rather than the request object, so a new but equal-id request does not
    // restart the hold; toggling wanted cancels the loop, and the finally in holdSlot resets
    // holding to false.
    LaunchedEffect(coordinator, wanted, request.id) {
        if (!wanted) return@LaunchedEffect
        coordinator.holdSlotWhileActive(request) { holding = it }
    }
    return holding
}

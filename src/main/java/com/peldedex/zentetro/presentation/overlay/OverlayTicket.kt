package com.peldedex.zentetro.presentation.overlay

/**
 * Handle for a submitted [OverlayRequest].
 */
data class OverlayTicket(val id: Long, val request: OverlayRequest)

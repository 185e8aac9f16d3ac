package com.peldedex.zentetro.presentation.overlay

/** Пара «запрос + тикет». */
public data class OverlayGrant(
    val request: OverlayRequest,
    val ticket: OverlayTicket,
)

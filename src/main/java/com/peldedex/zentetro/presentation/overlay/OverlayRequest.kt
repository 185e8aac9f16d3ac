package com.peldedex.zentetro.presentation.overlay

/**
 * A producer's ask to show an overlay.
 *
 * @param id stable producer id.
 * @param kind see [OverlayKind].
 * @param screen the [OverlayScreen] this content is anchored to, or `null` if it is
 *   not tied to a screen.
 * @param priority relative priority of the request; defaults to 0.
 * @param yieldsToBlockers whether this request gives way to blocking overlays.
 */
data class OverlayRequest(
    val id: String,
    val kind: OverlayKind,
    val screen: OverlayScreen? = null,
    val priority: Int = 0,
    val yieldsToBlockers: Boolean = false,
)

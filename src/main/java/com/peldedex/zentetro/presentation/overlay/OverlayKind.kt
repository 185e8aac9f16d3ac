package com.peldedex.zentetro.presentation.overlay

/**
 * What kind of overlay a producer is asking for.
 *
 * - [SYSTEM]: a blocking dialog
 * - [TIP]: a non-blocking hint, paced by [PacingPolicy.canShowTip]
 * - [PROMPT]: a user-gated prompt, paced by [PacingPolicy.canShowPrompt]
 */
enum class OverlayKind { SYSTEM, TIP, PROMPT }

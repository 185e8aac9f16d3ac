package com.peldedex.zentetro.presentation.overlay

/**
 * Per-session bookkeeping used for cap decisions: the session index and how many
 * tips and prompts have been shown in it.
 */
data class OverlaySession(
    val index: Int,
    val tipsShown: Int,
    val promptsShown: Int,
)

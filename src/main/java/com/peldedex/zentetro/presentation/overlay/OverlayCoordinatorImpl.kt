package com.peldedex.zentetro.presentation.overlay

/**
 * One second, in milliseconds.
 */
private const val EARLY_REVOKE_MS = 1_000L

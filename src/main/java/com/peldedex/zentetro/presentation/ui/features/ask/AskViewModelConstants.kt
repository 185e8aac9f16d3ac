package com.peldedex.zentetro.presentation.ui.features.ask

private const val FREE_MAX_CHARS = 1000
private const val PRO_MAX_CHARS = 2000
/**
 * Delay in milliseconds between typing and a history search.
 */
private const val SEARCH_DEBOUNCE_MS = 300L
/**
 * 86,400,000 milliseconds in one day.
 */
private const val MS_PER_DAY = 24L * 60 * 60 * 1000
private const val PENDING_PREFIX = "pending-"

/*
 * Shared limits, timings and an id prefix for the Ask view model.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

internal const val FREE_MAX_CHARS = 1000
internal const val PRO_MAX_CHARS = 2000
internal const val SEARCH_DEBOUNCE_MS = 300L
/**
 * Equals 86,400,000.
 */
internal const val MS_PER_DAY = 24L * 60 * 60 * 1000
internal const val PENDING_PREFIX = "pending-"

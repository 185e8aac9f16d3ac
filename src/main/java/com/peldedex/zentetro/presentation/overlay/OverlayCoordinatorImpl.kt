/*
 * Declares a package-internal constant of 1,000 milliseconds, one second.
 */
package com.peldedex.zentetro.presentation.overlay

internal const val EARLY_REVOKE_MS = 1_000L

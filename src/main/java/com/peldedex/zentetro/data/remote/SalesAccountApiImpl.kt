/*
 * Trims optional strings and turns blank ones into null, and converts ISO-8601 timestamps into
 * epoch milliseconds.
 */
package com.peldedex.zentetro.data.remote

import kotlin.time.Instant

internal fun String?.cleanNullable(): String? = this?.trim()?.takeIf { it.isNotBlank() }

internal fun parseIsoMillis(iso: String): Long = Instant.parse(iso).toEpochMilliseconds()

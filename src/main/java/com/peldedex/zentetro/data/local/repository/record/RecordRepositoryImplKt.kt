@file:JvmName("RecordRepositoryImplKt")

package com.peldedex.zentetro.data.local.repository.record

import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/**
 * Minimum age before an upload is treated as stalled.
 */
internal val STALLED_UPLOAD_MIN_AGE = 10.minutes

/**
 * Upper bound on a single transcript fetch.
 */
internal val TRANSCRIPT_FETCH_TIMEOUT = 10.seconds

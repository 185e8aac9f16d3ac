package com.peldedex.zentetro.data.local.repository.util

import com.peldedex.zentetro.domain.model.user.RecordingInsight
import kotlin.time.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant

/** A local insight row in the remote row shape; local rows carry no user id. */
fun database.RecordingInsight.toSerializable(): RecordingInsight =
    RecordingInsight(
        id = id,
        userId = null,
        localRecordingId = localRecordingId,
        insightType = insightType,
        content = content,
        createdAt = createdAt.toString(),
        targetLanguage = targetLanguage,
    )

/**
 * Epoch milliseconds of a server timestamp: an ISO instant with offset, or a date-time without
 * one taken in the device zone. Unparseable text gives 0.
 */
fun String.stringToEpochMillis(): Long =
    runCatching { Instant.parse(this).toEpochMilliseconds() }
        .recoverCatching { LocalDateTime.parse(this).toInstant(TimeZone.currentSystemDefault()).toEpochMilliseconds() }
        .getOrDefault(0L)

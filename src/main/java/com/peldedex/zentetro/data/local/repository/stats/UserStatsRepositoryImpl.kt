/*
 * Converts a cached stats row into the domain stats model, narrowing counters to Int and turning
 * epoch-millisecond timestamps into local date-times.
 */
package com.peldedex.zentetro.data.local.repository.stats

import com.peldedex.zentetro.domain.model.user.UserStatsData

import database.UserStatsCache

import kotlin.time.Instant

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Timestamps use the device's current default zone, so the same stored millis can show another
 * date after a zone change; null stays null.
 */
internal fun UserStatsCache.toUserStatsData(): UserStatsData =
    UserStatsData(
        timeSavedHours,
        totalRecordingDuration,
        totalRecordings.toInt(),
        currentStreak.toInt(),
        longestStreak.toInt(),
        lastAppOpenTimestamp?.let { Instant.fromEpochMilliseconds(it).toLocalDateTime(TimeZone.currentSystemDefault()) },
        totalInsightsGenerated.toInt(),
        wordsGeneratedByAI.toInt(),
        novelPagesEquivalent.toInt(),
        emptyMap(),
        memberSinceTimestamp?.let { Instant.fromEpochMilliseconds(it).toLocalDateTime(TimeZone.currentSystemDefault()) },
    )

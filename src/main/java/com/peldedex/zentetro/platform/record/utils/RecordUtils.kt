package com.peldedex.zentetro.platform.record.utils

import kotlin.time.Clock
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.datetime.format
import kotlinx.datetime.format.FormatStringsInDatetimeFormats
import kotlinx.datetime.format.byUnicodePattern

/**
 * Generates an absolute file path to save a new recording.
 *
 * Filenames have the format "ParrotAI-", followed by [simpleDateTimeFormat] and the ".wav" extension,
 * placed inside [path].
 */
@OptIn(FormatStringsInDatetimeFormats::class)
internal fun generateRecordingName(path: String?): String {
    // Uses the system time zone, so names follow the local wall clock.
    val currentMoment = Clock.System.now()
    val dateTimeInSystemZone = currentMoment.toLocalDateTime(TimeZone.currentSystemDefault())
    // The pattern has no separators unsafe in file names, e.g. 20240102-030405.
    val formattedDateTime = dateTimeInSystemZone.format(LocalDateTime.Format{byUnicodePattern(simpleDateTimeFormat)})
    // A null path is interpolated as the text "null". Two recordings started within the same
    // second get the same name.
    return "${path}/ParrotAI-$formattedDateTime.wav"
}

const val simpleDateTimeFormat = "yyyyMMdd-HHmmss"

/**
 * Converts a `timeInterval` (seconds) to a duration string truncated to whole seconds (e.g., "3m 42s").
 */
fun convertDurationToString(timeInterval: Double): String =
    timeInterval.toDuration(DurationUnit.SECONDS).inWholeSeconds.toDuration(DurationUnit.SECONDS).toString()


/**
 * Maximum recording duration (seconds).
 */
var MAX_RECORDING_DURATION_SECONDS_PREMIUM = 3 * 3600  // 3 hours

/**
 * Stored as vars, so these limits can be changed at runtime; 30 * 60 = 1800 seconds.
 */
var MAX_RECORDING_DURATION_SECONDS_FREE = 30 * 60

/**
 * Maximum recording duration total (minutes).
 */
var FREE_USER_MAX_TOTAL_RECORDING_DURATION_MINUTES = 100  // 1.67 hours

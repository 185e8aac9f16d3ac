package com.peldedex.zentetro.presentation.utils

import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlin.time.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toJavaLocalDateTime
import kotlinx.datetime.toLocalDateTime

/** A note's date and time in the user's locale, e.g. "Mar 3, 2025, 2:05 PM". */
fun LocalDateTime.toUserFriendlyFormat(): String =
    toJavaLocalDateTime().format(
        DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT).withLocale(Locale.getDefault()),
    )

/** The long form shown on a note's options sheet, e.g. "Monday, March 3, 2025 · 2:05 PM". */
fun LocalDateTime.toRecordingItemUserFriendlyFormat(): String {
    // Read once so the date and the time use the same locale even if the default changes between
    // the two calls.
    val locale = Locale.getDefault()
    val java = toJavaLocalDateTime()
    val date = java.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(locale))
    val time = java.format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(locale))
    // Joined with a fixed middle dot, so the separator is the same in every locale.
    return "$date · $time"
}

/** A meeting's start as local clock time in the user's locale, e.g. "2:05 PM". */
fun formatMeetingTime(startAt: Instant): String =
    startAt.toLocalDateTime(TimeZone.currentSystemDefault()).toJavaLocalDateTime()
        .format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(Locale.getDefault()))

/*
 * Turns timeline buckets and capture details into localized display strings for the home timeline.
 * metaWhenFor decides how much date and time a row must show, based on its section.
 * timelineHeaderText builds the section title, and rowMetaText joins time, duration and folder
 * into the row's meta pieces. Every formatter call receives the current Compose locale as a
 * language tag.
 */
package com.peldedex.zentetro.presentation.ui.features.home.timeline

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.intl.Locale
import com.peldedex.zentetro.platform.format.LocalizedDateFormatter
import kotlinx.datetime.LocalDateTime
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.f7_duration_hours_minutes
import zentetro.composeapp.generated.resources.f7_duration_minutes
import zentetro.composeapp.generated.resources.f7_duration_seconds
import zentetro.composeapp.generated.resources.f7_header_today
import zentetro.composeapp.generated.resources.f7_header_yesterday
import org.jetbrains.compose.resources.stringResource

/** What extra date/time context a row must add, given which timeline section it renders in. */
fun metaWhenFor(bucket: TimelineBucket): MetaWhen = when (bucket) {
    // These sections already name their day in the header, so the row only needs the clock time.
    TimelineBucket.Today, TimelineBucket.Yesterday, is TimelineBucket.Day -> MetaWhen.TIME
    is TimelineBucket.Month -> MetaWhen.DAY_MONTH
    // Undated notes get an empty header, so each row must carry its own day, month and time.
    TimelineBucket.None -> MetaWhen.DAY_MONTH_TIME
}

/**
 * Localized section header straight from a [TimelineBucket]:
 * "Today", "Yesterday", a day with weekday, a month with year,
 * or an empty string for undated notes. The first character is title-cased.
 */
@Composable
fun timelineHeaderText(bucket: TimelineBucket): String {
    val locale = Locale.current.toLanguageTag()
    val raw = when (bucket) {
        TimelineBucket.Today -> stringResource(Res.string.f7_header_today)
        TimelineBucket.Yesterday -> stringResource(Res.string.f7_header_yesterday)
        is TimelineBucket.Day -> LocalizedDateFormatter.dayMonthWeekday(bucket.date, locale)
        is TimelineBucket.Month -> LocalizedDateFormatter.monthYear(bucket.year, bucket.month, locale)
        TimelineBucket.None -> ""
    }
    // Only the first character changes, so month or weekday words later in the string keep their
    // case; the empty None header stays empty.
    return raw.replaceFirstChar { it.titlecase() }
}

/**
 * Each duration variant uses its own resource, passing its numeric parts as format arguments, with
 * hours before minutes for HoursMinutes.
 */
@Composable
private fun durationText(duration: CompactDuration): String = when (duration) {
    is CompactDuration.Seconds -> stringResource(Res.string.f7_duration_seconds, duration.seconds)
    is CompactDuration.Minutes -> stringResource(Res.string.f7_duration_minutes, duration.minutes)
    is CompactDuration.HoursMinutes -> stringResource(
        Res.string.f7_duration_hours_minutes,
        duration.hours,
        duration.minutes,
    )
}

/** Meta for a capture row. Locale- and clock-style-aware, recomposes when the locale changes. */
@Composable
fun rowMetaText(
    dateTime: LocalDateTime,
    durationSeconds: Double,
    folderName: String?,
    bucket: TimelineBucket,
    use24h: Boolean?,
): List<String> {
    val locale = Locale.current.toLanguageTag()
    // durationText is composable, so it has to run here rather than inside remember; when
    // compactDuration returns null, no duration piece is added.
    val duration = compactDuration(durationSeconds)?.let { durationText(it) }
    // Keying on locale and use24h rebuilds the text when the language or clock style changes.
    return remember(dateTime, duration, folderName, bucket, locale, use24h) {
        val whenText = when (metaWhenFor(bucket)) {
            MetaWhen.TIME -> LocalizedDateFormatter.time(dateTime, locale, use24h)
            MetaWhen.DAY_MONTH -> LocalizedDateFormatter.dayMonth(dateTime.date, locale)
            MetaWhen.DAY_MONTH_TIME ->
                "${LocalizedDateFormatter.dayMonth(dateTime.date, locale)} ${LocalizedDateFormatter.time(dateTime, locale, use24h)}"
        }
        // The output is ordered as time, duration, folder, and a blank folder name is dropped like
        // a missing one.
        listOfNotNull(whenText, duration, folderName?.takeIf { it.isNotBlank() })
    }
}

package com.peldedex.zentetro.presentation.ui.features.home.timeline

import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels
import com.peldedex.zentetro.presentation.ui.features.home.SortOption
import kotlinx.datetime.LocalDate
import kotlinx.datetime.daysUntil

fun bucketFor(date: LocalDate, today: LocalDate): TimelineBucket {
    val daysAgo = date.daysUntil(today) // positive when `date` is in the past

    return when {
        daysAgo <= 0 -> TimelineBucket.Today          // today, or a future date
        daysAgo == 1 -> TimelineBucket.Yesterday
        // Dates a week or more back in an earlier year collapse into months; same-year dates stay
        // as single days.
        daysAgo >= 7 && date.year != today.year ->
            TimelineBucket.Month(date.year, date.month)
        else -> TimelineBucket.Day(date)              // older dates within the same year, or under a week ago
    }
}

/**
 * Builds timeline sections from an **already-sorted** [items] list.
 *
 * Header placement is driven only by [sortOption]: time sorts group, everything
 * else renders flat. Sections are emitted as contiguous runs of the sort order;
 * a bucket that reappears gets a suffixed section key.
 */
fun <T> groupForTimeline(
    items: List<T>,
    dateOf: (T) -> LocalDate,
    today: LocalDate,
    sortOption: SortOption,
): List<TimelineSection<T>> {
    if (items.isEmpty()) return emptyList()

    // Only the two time sorts get headers; every other sort yields one None section holding all
    // items.
    val groups = sortOption == SortOption.TIME_DESC || sortOption == SortOption.TIME_ASC
    if (!groups) {
        return listOf(TimelineSection(TimelineBucket.None, items))
    }

    val sections = mutableListOf<TimelineSection<T>>()
    val seen = mutableMapOf<String, Int>()
    var currentBucket: TimelineBucket? = null
    var current = mutableListOf<T>()

    fun uniqueSection(bucket: TimelineBucket, list: List<T>): TimelineSection<T> {
        // Counts uses per bucket key; the second run of "today" becomes "today#2", keeping section
        // keys unique.
        val n = (seen[bucket.key] ?: 0) + 1
        seen[bucket.key] = n
        return TimelineSection(
            bucket = bucket,
            items = list,
            sectionKey = if (n == 1) bucket.key else "${bucket.key}#$n",
        )
    }

    for (item in items) {
        val bucket = bucketFor(dateOf(item), today)
        // Compared by key, so two Day buckets of the same date continue one run.
        if (currentBucket != null && bucket.key != currentBucket.key) {
            sections += uniqueSection(currentBucket, current)
            current = mutableListOf()
        }
        currentBucket = bucket
        current += item
    }
    // Safe because the list is non-empty here, so the loop set a bucket and the last run still
    // needs flushing.
    sections += uniqueSection(checkNotNull(currentBucket), current)
    return sections
}

/** Convenience wrapper for the recordings list. */
fun groupForTimeline(
    items: List<RecordingWithLabels>,
    today: LocalDate,
    sortOption: SortOption,
): List<TimelineSection<RecordingWithLabels>> =
    groupForTimeline(
        items = items,
        dateOf = { it.recording.dateTime.date },
        today = today,
        sortOption = sortOption,
    )

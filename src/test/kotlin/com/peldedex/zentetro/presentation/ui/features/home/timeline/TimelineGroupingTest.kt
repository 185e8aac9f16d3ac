package com.peldedex.zentetro.presentation.ui.features.home.timeline

import com.peldedex.zentetro.presentation.ui.features.home.SortOption
import kotlinx.datetime.LocalDate
import kotlinx.datetime.Month
import kotlin.test.Test
import kotlin.test.assertEquals

/** The notes list's section headers, as [groupForTimeline] builds them from a sorted list. */
class TimelineGroupingTest {
    /**
     * Fixed so the Today and Yesterday buckets don't depend on the day the test runs.
     */
    private val today = LocalDate(2026, 12, 13)

    @Test
    fun timeSortGroupsRunsAndOtherSortsStayFlat() {
        val dates = listOf(
            today,
            LocalDate(2026, 12, 12),
            LocalDate(2026, 3, 2),
            LocalDate(2025, 11, 30),
            LocalDate(2025, 11, 4),
            today, // out of order, e.g. a note whose date was edited: a second "today" run
        )

        val sections = groupForTimeline(dates, { it }, today, SortOption.TIME_DESC)

        assertEquals(
            listOf(
                TimelineBucket.Today,
                TimelineBucket.Yesterday,
                TimelineBucket.Day(LocalDate(2026, 3, 2)),
                TimelineBucket.Month(2025, Month.NOVEMBER),
                TimelineBucket.Today,
            ),
            sections.map { it.bucket },
        )
        // The 30th and the 4th of November 2025 share one month section.
        assertEquals(2, sections[3].items.size)
        // The second Today run is keyed today#2, so no two sections share a key.
        assertEquals(listOf("today", "yesterday", "d-2026-03-02", "m-2025-11", "today#2"), sections.map { it.sectionKey })

        val byName = groupForTimeline(dates, { it }, today, SortOption.NAME_ASC)
        // Any other sort gives one None section holding every date in its given order.
        assertEquals(listOf(TimelineSection(TimelineBucket.None, dates)), byName)
    }
}

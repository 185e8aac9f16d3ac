/*
 * Defines the buckets that recording dates fall into for timeline headers. The grouping code
 * compares bucket keys to split sorted items into runs, and builds section keys from them.
 */
package com.peldedex.zentetro.presentation.ui.features.home.timeline

import kotlinx.datetime.LocalDate
import kotlinx.datetime.number

sealed interface TimelineBucket {
    val key: String

    data object Today : TimelineBucket { override val key = "today" }
    data object Yesterday : TimelineBucket { override val key = "yesterday" }
    data class Day(val date: LocalDate) : TimelineBucket {
        override val key = "d-$date"
    }
    data class Month(val year: Int, val month: kotlinx.datetime.Month) : TimelineBucket {
        /**
         * The month goes into the key as its number, not its name, so the key holds only the year
         * and month numbers.
         */
        override val key = "m-$year-${month.number}"
    }

    /** Used for non-time sorts, which render without timeline headers. */
    data object None : TimelineBucket { override val key = "none" }
}

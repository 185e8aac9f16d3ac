package com.peldedex.zentetro.platform.datetime

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * A short month-and-day label in the default locale, e.g. "Mar 3"; with [includeYear] the
 * locale's medium date, e.g. "Mar 3, 2025". [month] is 1–12.
 */
fun formatShortMonthDay(year: Int, month: Int, day: Int, includeYear: Boolean): String {
    val date = LocalDate.of(year, month, day)
    val locale = Locale.getDefault()
    val formatter = if (includeYear) {
        DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale)
    } else {
        DateTimeFormatter.ofPattern("MMM d", locale)
    }
    return date.format(formatter)
}

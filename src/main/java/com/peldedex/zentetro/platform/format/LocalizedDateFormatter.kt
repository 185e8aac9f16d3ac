package com.peldedex.zentetro.platform.format

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.Month
import kotlinx.datetime.number

/**
 * Locale-aware date formatting based on java.text.SimpleDateFormat.
 *
 * Month/weekday NAMES localize from [languageTag]; the ORDER and DELIMITERS are hardcoded per
 * language family because java.text has no skeleton/CLDR-pattern mechanism.
 *
 * Formatting uses a **fixed UTC time zone**: the inputs are calendar values (a civil date / an
 * hour:minute of day, not instants), so a fixed zone never shifts a date across midnight.
 */
internal object LocalizedDateFormatter {

    private class Patterns(
        val dayMonthWeekday: String,
        val dayMonth: String,
        val monthYear: String,
        val time: String,
        val time12: String = "h:mm a",
    )

    private val EN = Patterns("EEE d MMM", "d MMM", "MMMM yyyy", "h:mm a")
    private val GERMANIC = Patterns(
        "EEE d. MMM",
        "d. MMM",
        "MMMM yyyy",
        "HH:mm",
    )
    private val ROMANCE = Patterns("EEE d MMM", "d MMM", "MMMM yyyy", "HH:mm")
    private val PATTERNS: Map<String, Patterns> = mapOf(
        "en" to EN,
        "de" to GERMANIC,
        "da" to GERMANIC,
        "nb" to GERMANIC,
        "ja" to Patterns(
            "M月d日(EEE)",
            "M月d日",
            "yyyy年M月",
            "H:mm",
            "a h:mm",
        ),
        "zh" to Patterns(
            "M月d日 EEE",
            "M月d日",
            "yyyy年M月",
            "HH:mm",
            "a h:mm",
        ),
        "ko" to Patterns(
            "M월 d일 (EEE)",
            "M월 d일",
            "yyyy년 M월",
            "a h:mm",
            "a h:mm",
        ),
        "fr" to ROMANCE,
        "es" to ROMANCE,
        "it" to ROMANCE,
        "nl" to ROMANCE,
        // Swedish uses the undotted "d MMM" day-month form, so it shares the ROMANCE patterns.
        "sv" to ROMANCE,
    )
    private val UTC: TimeZone = TimeZone.getTimeZone("UTC")

    // SimpleDateFormat is not thread-safe and is expensive to construct; cache one per thread per
    // pattern+locale so calling contexts don't need explicit synchronization.
    private val formatters = object : ThreadLocal<HashMap<String, SimpleDateFormat>>() {
        override fun initialValue(): HashMap<String, SimpleDateFormat> = HashMap()
    }

    /**
     * Only the language subtag is looked up, so "de-AT" uses the German patterns and any unlisted
     * language falls back to English order.
     */
    private fun patternsFor(locale: Locale): Patterns = PATTERNS[locale.language] ?: EN

    /** Full weekday name for [date] in [languageTag] (e.g. "Monday"). */
    fun weekday(date: LocalDate, languageTag: String): String =
        format(date.millis, "EEEE", languageTag)

    /** Day-month-weekday, e.g. EN "Mon 27 Apr", DE "Mo. 27. Apr", FR "lun. 27 avr.". */
    fun dayMonthWeekday(date: LocalDate, languageTag: String): String {
        val millis = date.millis
        val locale = Locale.forLanguageTag(languageTag)
        return format(millis, patternsFor(locale).dayMonthWeekday, languageTag)
    }

    /** Day-month without weekday. */
    fun dayMonth(date: LocalDate, languageTag: String): String {
        val millis = date.millis
        val locale = Locale.forLanguageTag(languageTag)
        return format(millis, patternsFor(locale).dayMonth, languageTag)
    }

    /** Full month + year, e.g. EN "April 2026", DE "April 2026", JA "2026年4月". */
    fun monthYear(year: Int, month: Month, languageTag: String): String {
        // Day 1 is only a placeholder; the month-year pattern shows no day.
        val millis = LocalDate(
            year,
            month.number,
            1,
        ).millis
        val locale = Locale.forLanguageTag(languageTag)
        return format(millis, patternsFor(locale).monthYear, languageTag)
    }

    /**
     * Time of day, e.g. EN "9:00 AM" / "14:30", FR "09:00".
     * [use24h]: null → locale default, true/false → forced.
     */
    fun time(dateTime: LocalDateTime, languageTag: String, use24h: Boolean?): String {
        val locale = Locale.forLanguageTag(languageTag)
        val p = patternsFor(locale)
        // A forced 12-hour choice uses the locale's time12 layout, so Japanese gives "午前 9:00"
        // with the marker first, not "9:00 AM".
        val pattern = when (use24h) {
            true -> "HH:mm"
            false -> p.time12
            null -> p.time
        }
        val millis = dateTime.millis
        return format(millis, pattern, languageTag)
    }

    // A LocalDate/LocalDateTime is a calendar label, not an instant — render it as midnight on the
    // same nominal wall date under a fixed UTC zone so the civil date can never roll over.
    private val LocalDate.millis: Long
        get() = LocalDateTime(
            year,
            month.number,
            day,
            0,
            0,
        ).millis

    private val LocalDateTime.millis: Long
        get() {
            // Calendar.getInstance would otherwise pick up the default zone; pinning UTC makes the
            // millis match the UTC formatters, so the wall date and time come back unchanged.
            val cal = Calendar.getInstance(UTC, Locale.ROOT)
            // clear() drops the current time left by getInstance; without it the seconds and
            // milliseconds of "now" would leak into the result.
            cal.clear()
            cal.set(
                year,
                month.number - 1,
                day,
                hour,
                minute,
                0,
            )
            return cal.timeInMillis
        }

    private fun format(millis: Long, pattern: String, languageTag: String): String {
        val cache = formatters.get()
        // The key pairs tag and pattern because one pattern renders differently per locale; "de|d.
        // MMM" and "da|d. MMM" are separate entries.
        val key = languageTag + "|" + pattern
        val sdf = cache.getOrPut(key) {
            // Each formatter gets the same UTC zone used to build the millis, so midnight of 27
            // Apr stays 27 Apr on any host zone.
            SimpleDateFormat(pattern, Locale.forLanguageTag(languageTag)).also { it.timeZone = UTC }
        }
        return sdf.format(Date(millis))
    }
}

package com.peldedex.zentetro.domain.model.calendar

/** Where a calendar account comes from. */
enum class CalendarProvider { GOOGLE, OUTLOOK }

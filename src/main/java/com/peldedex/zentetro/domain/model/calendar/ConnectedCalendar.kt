package com.peldedex.zentetro.domain.model.calendar

/**
 * A connected calendar account as exposed to the domain / UI layer.
 */
data class ConnectedCalendar(
    val provider: CalendarProvider,
    val email: String,
)

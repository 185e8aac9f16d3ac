/*
 * Holds one calendar event attendee's name and email, each possibly null.
 */
package com.peldedex.zentetro.domain.model.calendar

data class EventAttendee(
    val name: String?,
    val email: String?,
)

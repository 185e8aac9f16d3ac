package com.peldedex.zentetro.domain.model.attendee

/** A meeting attendee's role as the calendar reports it; [wire] is the stored and server value. */
enum class AttendeeRole(val wire: String) {
    ORGANIZER("organizer"),
    REQUIRED("required"),
    OPTIONAL("optional");

    fun toWire(): String = wire

    /**
     * The input is lower-cased before matching, so "Organizer" reads as ORGANIZER; wire values
     * must stay lower case.
     */
    companion object {
        /** An unknown or missing role reads as [REQUIRED]. */
        fun fromWire(value: String?): AttendeeRole =
            entries.firstOrNull { it.wire == value?.lowercase() } ?: REQUIRED
    }
}

package com.peldedex.zentetro.presentation.ui.features.sharesheet

import com.peldedex.zentetro.domain.model.calendar.ConnectedCalendar

/** Liefert die verbundenen Kalender eines Nutzers. */
fun interface ConnectedCalendarsReader {
    /**
     * Read failures arrive as a failed Result rather than a thrown exception.
     */
    suspend fun read(userId: String): Result<List<ConnectedCalendar>>
}

package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.repository.local.record.RecordingRekeyed

/**
 * Decides whether the screen follows a rekeyed recording row to its new id.
 *
 * Only a forward rekey (new id above the old one) is followed. With no row at the old file name,
 * it follows unless a different file is shown. Otherwise it follows only when the row at the old
 * file name differs from the event's file name and the shown file is the event's.
 */
object NoteRekeyFollow {

    fun shouldFollow(
        event: RecordingRekeyed,
        rowAtOldFileName: String?,
        shownFileName: String?,
    ): Boolean = when {
        // Equal ids are not a move, and a backward rekey is never followed.
        event.newId <= event.oldId -> false
        // A null shown file name counts as compatible, so an empty screen follows the rekey.
        rowAtOldFileName == null -> shownFileName == null || shownFileName == event.fileName
        // A null event file name never matches, even when the shown file name is also null.
        rowAtOldFileName != event.fileName -> event.fileName != null && shownFileName == event.fileName
        else -> false
    }
}

/*
 * Filters note rows case-insensitively by display name, the text content of text notes, or label
 * names.
 */
package com.peldedex.zentetro.domain.usecase.features.notes

import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.domain.model.notes.RecordingWithLabels

class SearchNotesUseCase {
    operator fun invoke(
        rows: List<RecordingWithLabels>,
        query: String,
    ): List<RecordingWithLabels> {
        if (query.isEmpty()) return rows
        // Because && binds tighter than ||, text content is searched only for TEXT notes; for
        // example, the query "mee" matches a row labelled "Meeting".
        return rows.filter { row ->
            row.recording.displayName.contains(query, ignoreCase = true) ||
                (row.recording.noteType == NoteType.TEXT.type) &&
                row.recording.textContent?.contains(query, ignoreCase = true) == true ||
                row.labels.any {
                    it.name.contains(query, ignoreCase = true)
                }
        }
    }
}

/*
 * Wraps the text-note use case as a suspend function of file, title, notes and optional folder id,
 * returning its Result unchanged.
 */
package com.peldedex.zentetro.presentation.ui.features.record

import com.peldedex.zentetro.domain.usecase.features.record.KeepNotesAsTextNoteUseCase

internal class RecordViewModelNotesSessionClosure3(
    private val keepNotesAsTextNote: KeepNotesAsTextNoteUseCase,
) : suspend (String, String, String, Long?) -> Result<Int?> {
    override suspend fun invoke(file: String, title: String, notes: String, folderId: Long?): Result<Int?> =
        keepNotesAsTextNote(file, title, notes, folderId)
}

package com.peldedex.zentetro.domain.usecase.features.record

import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.notes.NoteDraftRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Turns the notes text into a saved **text note** and files it into a folder:
 *  - **Folder** — [folderId] when given; if that's null it falls back to the draft's first folder,
 *    read here from [NoteDraftRepository] while the draft is still present. The folder is *added*
 *    to the recording's folders via `setRecordingFolders(add = …)`, nothing is removed.
 *  - **Title** — [title] when non-blank, else the notes' first non-blank line (trimmed, capped to
 *    [NotesTextNote.MAX_TITLE_CHARS]).
 *  - Then removes the draft once the note has been saved.
 *
 * The folder filing is best-effort; a failure there does not fail the note, and the draft is still
 * cleared.
 */
class KeepNotesAsTextNoteUseCase(
    private val recordRepository: RecordRepository,
    private val noteDraftRepository: NoteDraftRepository,
    private val labelRepository: LabelRepository,
    private val clock: Clock = Clock.System,
) {
    /**
     * Returns the repository's Result as is; any other exception, except cancellation, becomes
     * Result.failure instead of being thrown.
     */
    suspend operator fun invoke(
        fileName: String,
        title: String?,
        notes: String,
        folderId: Long? = null,
    ): Result<Int?> = try {
        // Prefer the given folder; fall back to the persisted draft's folders
        // (read before the draft is removed) — stored as a JSON-ish "[id, …]" string.
        val pickedFolder = folderId ?: noteDraftRepository.draftFor(fileName)?.folderIds?.let { firstFolderId(it) }
        // One clock reading feeds both the file name and createdAt, so the two always agree.
        val now = clock.now()
        val result = recordRepository.insertTextNote(
            fileName = NotesTextNote.fileName(now.toEpochMilliseconds()),
            displayName = NotesTextNote.displayName(title, notes),
            textContent = notes,
            dateTime = now.toLocalDateTime(TimeZone.currentSystemDefault()),
        )
        if (pickedFolder != null) {
            // Filing needs the new id, so it runs only when the insert succeeded; a failed insert
            // skips it.
            result.getOrNull()?.let { id ->
                try {
                    labelRepository.setRecordingFolders(id, add = setOf(pickedFolder), remove = emptySet())
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {
                    // best-effort — the note is saved either way.
                }
            }
        }
        // The draft is kept when the insert fails, so the notes are not lost. It is removed only
        // after a successful save and after filing.
        if (result.isSuccess) noteDraftRepository.delete(fileName)
        result
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}

/*
 * Turns each note-access API operation into a Result, so callers get failures as values and not
 * thrown exceptions. Every public method hands its API call to one shared helper, together with a
 * fixed operation label that appears only in the log line for unexpected failures.
 */
package com.peldedex.zentetro.data.local.repository.share

import com.peldedex.zentetro.data.remote.share.sharednotes.NoteAccessApi
import com.peldedex.zentetro.data.remote.share.sharednotes.NoteAccessApiException
import com.peldedex.zentetro.domain.model.share.NoteAccess
import com.peldedex.zentetro.domain.model.share.NoteAccessLevel
import com.peldedex.zentetro.domain.model.share.NoteAccessRequest
import com.peldedex.zentetro.domain.model.share.NotePersonShare
import com.peldedex.zentetro.domain.model.share.PersonShareError
import com.peldedex.zentetro.domain.repository.share.NoteAccessRepository
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException

/**
 * Each public method bridges the typed API to a [Result]:
 * [NoteAccessApiException] → [PersonShareError]; anything else → failure(Exception).
 */
class NoteAccessRepositoryImpl(private val api: NoteAccessApi) : NoteAccessRepository {

    override suspend fun getAccess(localRecordingId: Int): Result<NoteAccess> =
        call("access") { api.access(localRecordingId) }

    override suspend fun setAccess(
        recordingId: Long, localRecordingId: Int, level: NoteAccessLevel,
    ): Result<NoteAccess> = call("set_access") { api.setAccess(recordingId, localRecordingId, level) }

    override suspend fun listRequests(localRecordingId: Int): Result<List<NoteAccessRequest>> =
        call("list_requests") { api.listRequests(localRecordingId) }

    /**
     * A successful result may still hold null, so callers must not read null as a failure.
     */
    override suspend fun resolveRequest(requestId: String, grant: Boolean): Result<NotePersonShare?> =
        call("resolve_request") { api.resolveRequest(requestId, grant) }

    /**
     * Runs [block] and maps to [Result]. [CancellationException] propagates
     * un-swallowed (structured concurrency).
     */
    private suspend fun <T> call(op: String, block: suspend () -> T): Result<T> = try {
        Result.success(block())
    } catch (e: CancellationException) {
        // CancellationException is itself an Exception, so this catch must stay above the generic
        // one, or a cancelled coroutine would come back as an ordinary failure.
        throw e
    } catch (e: NoteAccessApiException) {
        // API error → app-level domain error.
        Result.failure(PersonShareError(e.message ?: "", e.status, e.code))
    } catch (e: Exception) {
        // Only the op label and the exception's class name are logged, not its message; API errors
        // caught above are not logged at all.
        Napier.e("NoteAccessRepository $op failed: ${e::class.simpleName}")
        Result.failure(e)
    }
}

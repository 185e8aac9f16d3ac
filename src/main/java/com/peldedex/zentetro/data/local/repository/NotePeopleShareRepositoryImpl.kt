package com.peldedex.zentetro.data.local.repository

import com.peldedex.zentetro.data.remote.share.people.NotePeopleShareApi
import com.peldedex.zentetro.data.remote.share.people.NotePeopleShareApiException
import com.peldedex.zentetro.domain.model.share.NotePersonShare
import com.peldedex.zentetro.domain.model.share.PersonShareError
import com.peldedex.zentetro.domain.model.share.PersonShareSendOutcome
import com.peldedex.zentetro.domain.repository.share.NotePeopleShareRepository

import io.github.aakira.napier.Napier

import java.util.concurrent.CancellationException

// ── Per Person Shares – NotePeopleShareRepository implementation ──────────────
// Delegates to `NotePeopleShareApi`. A typed backend rejection is mapped into
// `Result.failure(PersonShareError)`, keeping its `status` + machine-readable
// `code`; any other failure is logged and returned as a failed `Result`.
class NotePeopleShareRepositoryImpl(
    private val api: NotePeopleShareApi,
) : NotePeopleShareRepository {

    override suspend fun send(
        recordingId: Long,
        localRecordingId: Int,
        emails: List<String>,
    ): Result<PersonShareSendOutcome> =
        call("send") { api.send(recordingId, localRecordingId, emails) }

    override suspend fun list(localRecordingId: Int): Result<List<NotePersonShare>> =
        call("list") { api.list(localRecordingId) }

    override suspend fun revoke(shareId: String): Result<Unit> =
        call("revoke") { api.revoke(shareId) }

    /**
     * Runs [block], mapping outcomes to a [Result]. A typed backend rejection
     * becomes [PersonShareError] (carrying `status` + `code`); any other
     * failure is logged and surfaced unchanged. [CancellationException] is
     * rethrown so structured concurrency is preserved (the runCatching trap).
     */
    private suspend fun <T> call(op: String, block: suspend () -> T): Result<T> =
        try {
            // The block runs inside try, so every failure it throws reaches one of the catches
            // below, and each one becomes a failed Result.
            Result.success(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: NotePeopleShareApiException) {
            // A missing message becomes an empty string, because PersonShareError still takes the
            // status and code.
            Result.failure(PersonShareError(e.message ?: "", e.status, e.code))
        } catch (e: Exception) {
            // Only unexpected failures are logged here, with op naming the call, such as "send".
            Napier.e("NotePeopleShareRepository $op failed", e)
            Result.failure(e)
        }
}

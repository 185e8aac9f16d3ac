package com.peldedex.zentetro.data.remote.feedback

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.exception.PostgrestRestException
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import java.util.concurrent.CancellationException

class NoteFeedbackApiImpl(supabaseClient: SupabaseClient) : NoteFeedbackApi {

    private val table = supabaseClient.postgrest["note_feedback"]

    override suspend fun upsert(dto: NoteFeedbackUpsertDto): NoteFeedbackRow = wrap {
        table.upsert(dto) {
            // These four columns must match a unique constraint on the table, so a second
            // submission for the same target updates the existing row instead of inserting a
            // duplicate.
            onConflict = "user_id,local_recording_id,target,target_ref"
            // Fields absent from the DTO are left unchanged on update rather than overwritten with
            // null.
            defaultToNull = false
            // Without select() the upsert returns no body and decodeSingle would fail.
            select()
        }.decodeSingle()
    }

    override suspend fun fetchForRecording(localRecordingId: Int): List<NoteFeedbackRow> = wrap {
        table.select(Columns.ALL) {
            filter {
                eq("local_recording_id", localRecordingId)
            }
        }.decodeList()
    }

    /**
     * Collapse every supabase-kt failure into [NoteFeedbackApiException] so callers only
     * have to consider one exception type.
     *
     * The [PostgrestRestException.code] is kept; any other failure is wrapped with a null code.
     * Cancellation is rethrown unchanged.
     */
    private inline fun <T> wrap(block: () -> T): T = try {
        block()
    } catch (ce: CancellationException) {
        // Caught first so coroutine cancellation is not wrapped by the generic Exception branch.
        throw ce
    } catch (je: PostgrestRestException) {
        throw NoteFeedbackApiException(je.code, je)
    } catch (e: Exception) {
        throw NoteFeedbackApiException(null, e)
    }
}

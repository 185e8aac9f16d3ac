/*
 * Wraps the Supabase `user_recordings` table and its realtime changes for one signed-in user's
 * recordings. Most reads and writes find rows by `user_id` plus `local_recording_id`; only the
 * list methods find them by `id`, paging through `fetchRecordingsPaged`.
 * `subscribeToRecordingStatus` starts two change-collecting jobs and a join job, and it publishes
 * the channel into `statusChannel`, where `observeRecordingChannelHealth` watches it.
 * `unsubscribeFromRecordingStatus` cancels those jobs and clears the channel, so subscribe and
 * unsubscribe are expected to alternate for the same user id.
 */
package com.peldedex.zentetro.data.remote

import com.peldedex.zentetro.domain.model.realtime.RecordingChannelHealth
import com.peldedex.zentetro.domain.model.realtime.RecordingStatusSnapshot
import com.peldedex.zentetro.domain.model.user.DEVICE_LOCAL_RECORDING_ID_LIMIT
import com.peldedex.zentetro.domain.model.user.PartialMarkerRow
import com.peldedex.zentetro.domain.model.user.UserRecording
import com.peldedex.zentetro.domain.model.user.UserRecordingIdentity
import io.github.aakira.napier.Napier
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class UserRecordingsApiImpl(
    internal val supabaseClient: SupabaseClient,
    private val coroutineScope1: CoroutineScope,
) : UserRecordingsApi {

    /**
     * One table handle, built once from the client's postgrest plugin and shared by every query
     * below.
     */
    private val table = supabaseClient.postgrest["user_recordings"]

    /**
     * These three jobs are set by subscribeToRecordingStatus and cancelled by
     * unsubscribeFromRecordingStatus. A second subscribe overwrites the references with the new
     * jobs.
     */
    private var recordingStatusUpdateJob: Job? = null
    private var recordingDeleteJob: Job? = null
    private var recordingJoinJob: Job? = null
    // El canal se guarda para poder observar su estado de conexión (salud del canal).
    private val statusChannel = MutableStateFlow<RealtimeChannel?>(null)

    /**
     * Returns null if the server sends back no rows. Otherwise it returns the id of the first
     * inserted row.
     */
    override suspend fun addRecording(recording: UserRecording): Long? {
        // Se pide solo `id` de vuelta para devolver el id de la fila insertada.
        val response = table.insert(listOf(recording)) {
            select(Columns.list("id"))
        }
        return response.decodeAs<List<RowId>>().firstOrNull()?.id
    }

    /**
     * Fetches only the identity columns for all of the user's rows in one request, with no paging.
     */
    override suspend fun getRecordingIdentities(userId: String): List<UserRecordingIdentity> =
        table.select(Columns.list("id", "local_recording_id", "file_name", "date_time", "duration", "note_type")) {
            filter {
                eq("user_id", userId)
            }
        }.decodeList<UserRecordingIdentity>()

    /**
     * Returns null when the user has no row under the limit. The `lt` filter also drops rows whose
     * `local_recording_id` is null, because a SQL comparison with null is not true.
     */
    override suspend fun getMaxDeviceLocalRecordingId(userId: String): Int? =
        // Máximo `local_recording_id` del usuario, limitado a ids por debajo de 20000.
        table.select(Columns.list("local_recording_id")) {
            filter {
                eq("user_id", userId)
                lt("local_recording_id", DEVICE_LOCAL_RECORDING_ID_LIMIT)
            }
            order("local_recording_id", io.github.jan.supabase.postgrest.query.Order.DESCENDING)
            limit(1)
        }.decodeList<LocalIdRow>().firstOrNull()?.localRecordingId

    /**
     * Fetches all columns. There is no `order`, so if several rows share the local id, which one
     * `limit(1)` returns is not defined.
     */
    override suspend fun getRecordingByLocalId(
        userId: String,
        localRecordingId: Int,
    ): UserRecording? =
        table.select {
            filter {
                eq("user_id", userId)
                eq("local_recording_id", localRecordingId)
            }
            limit(1)
        }.decodeList<UserRecording>().firstOrNull()

    /**
     * Null statuses are mapped to defaults. For example, a row with null `transcription_status`
     * and `transcription_progress` gives status "" and progress 0. `recordingId` is the id the
     * caller asked for, not a value read from the row.
     */
    override suspend fun getRecordingStatusByLocalId(
        userId: String,
        localRecordingId: Int,
    ): RecordingStatusSnapshot? =
        table.select(Columns.list("transcription_status", "transcription_progress", "id", "local_recording_id", "file_name")) {
            filter {
                eq("user_id", userId)
                eq("local_recording_id", localRecordingId)
            }
            limit(1)
        }.decodeList<StatusRow>().firstOrNull()?.let {
            RecordingStatusSnapshot(
                recordingId = localRecordingId,
                status = it.transcriptionStatus.orEmpty(),
                progress = it.transcriptionProgress?.toLong() ?: 0L,
            )
        }

    /**
     * `filterNot` with IS and "null" keeps only rows where `transcribed_seconds` is not null, so
     * recordings with no partial progress are left out.
     */
    override suspend fun getPartialMarkers(userId: String): List<PartialMarkerRow> =
        table.select(Columns.list("local_recording_id", "transcribed_seconds", "partial_reason")) {
            filter {
                eq("user_id", userId)
                filterNot("transcribed_seconds", io.github.jan.supabase.postgrest.query.filter.FilterOperator.IS, "null")
            }
        }.decodeList<PartialMarkerRow>()

    /**
     * Removes every row matching both keys. Nothing here reports whether any row was deleted.
     */
    override suspend fun deleteRecording(userId: String, localRecordingId: Int) {
        table.delete {
            filter {
                eq("user_id", userId)
                eq("local_recording_id", localRecordingId)
            }
        }
    }

    /**
     * A null `sinceIso` skips the `updated_at` filter, so every recording of the user is fetched.
     */
    override suspend fun getRecordingsList(userId: String, includeTranscript: Boolean): List<UserRecording> =
        fetchRecordingsPaged(userId, sinceIso = null, includeTranscript = includeTranscript)

    override suspend fun getRecordingsChangedSince(
        userId: String, sinceIso: String, includeTranscript: Boolean,
    ): List<UserRecording> = fetchRecordingsPaged(userId, sinceIso, includeTranscript)

    /**
     * Recorre `user_recordings` por id ascendente en lotes de 100, paginando por
     * cursor (`id > último`).
     */
    private suspend fun fetchRecordingsPaged(
        userId: String,
        sinceIso: String?,
        includeTranscript: Boolean,
    ): List<UserRecording> {
        // Fila completa (`*`) solo si se pide el transcript; si no, LIST_COLUMNS.
        val columns = if (includeTranscript) Columns.ALL else LIST_COLUMNS
        // The page size of 100 matches `limit(100)` below. `idOf` gives the cursor taken from each
        // row's `id`. When `afterId` is null the id filter is skipped, so the query starts from
        // the lowest id.
        return fetchAllPaged(pageSize = 100, retryDelay = UserRecordingsApiImplFetchRecordingsPagedClosure2(), idOf = { it.id }) { afterId ->
            table.select(columns = columns) {
                filter {
                    eq("user_id", userId)
                    // `gte` is inclusive, so a row updated exactly at `sinceIso` is returned
                    // again.
                    sinceIso?.let { gte("updated_at", it) }
                    afterId?.let { gt("id", it) }
                }
                // Ascending order by `id` is what keeps the `gt` cursor from skipping rows between
                // pages.
                order("id", io.github.jan.supabase.postgrest.query.Order.ASCENDING)
                limit(100)
            }.decodeList<UserRecording>()
        }
    }

    /**
     * Returns null both when no row matches and when the row's transcript is null.
     */
    override suspend fun getTranscript(userId: String, localRecordingId: Int): String? =
        table.select(Columns.list("transcript")) {
            filter {
                eq("user_id", userId)
                eq("local_recording_id", localRecordingId)
            }
            limit(1)
        }.decodeList<TranscriptRow>().firstOrNull()?.transcript

    override suspend fun updateRecordingDisplayName(userId: String, localRecordingId: Int, displayName: String) {
        table.update({ set("display_name", displayName) }) {
            filter {
                eq("user_id", userId)
                eq("local_recording_id", localRecordingId)
            }
        }
    }

    override suspend fun updateRecordingTranscript(userId: String, localRecordingId: Int, transcript: String) {
        table.update({ set("transcript", transcript) }) {
            filter {
                eq("user_id", userId)
                eq("local_recording_id", localRecordingId)
            }
        }
    }

    /**
     * Writes the same text to both columns in one request, so `text_content` and `transcript` end
     * up equal.
     */
    override suspend fun updateRecordingTextContent(userId: String, localRecordingId: Int, textContent: String) {
        table.update({
            set("text_content", textContent)
            set("transcript", textContent)
        }) {
            filter {
                eq("user_id", userId)
                eq("local_recording_id", localRecordingId)
            }
        }
    }

    /**
     * `select` makes the update return the changed rows. The result is false when no row matched
     * both keys and true when at least one did.
     */
    override suspend fun updateSpeakerNames(userId: String, localRecordingId: Int, names: JsonObject): Boolean {
        val response = table.update({
            set("speaker_names", names)
        }) {
            select(Columns.list("id"))
            filter {
                eq("user_id", userId)
                eq("local_recording_id", localRecordingId)
            }
        }
        return response.decodeAs<List<RowId>>().isNotEmpty()
    }

    /**
     * A null `notes` clears the column. The Boolean follows the same rule as updateSpeakerNames.
     */
    override suspend fun updateUserNotes(userId: String, localRecordingId: Int, notes: String?): Boolean {
        val response = table.update({ set("user_notes", notes) }) {
            select(Columns.list("id"))
            filter {
                eq("user_id", userId)
                eq("local_recording_id", localRecordingId)
            }
        }
        return response.decodeAs<List<RowId>>().isNotEmpty()
    }

    override suspend fun updateRetryCount(userId: String, localRecordingId: Int, retryCount: Int) {
        table.update({ set("retry_count", retryCount) }) {
            filter {
                eq("user_id", userId)
                eq("local_recording_id", localRecordingId)
            }
        }
    }

    /**
     * `file_name` must also match. If the name differs, no row changes and no error is raised.
     */
    override suspend fun updateTranscriptionStatus(userId: String, localRecordingId: Int, fileName: String, status: String) {
        table.update({ set("transcription_status", status) }) {
            filter {
                eq("user_id", userId)
                eq("local_recording_id", localRecordingId)
                eq("file_name", fileName)
            }
        }
    }

    /**
     * The local id is sent as a string parameter to the `request_full_transcription` function, and
     * the response is decoded as a String. Request and decode errors are not caught here.
     */
    override suspend fun requestFullTranscription(localRecordingId: String): String =
        supabaseClient.postgrest.rpc(
            function = "request_full_transcription",
            parameters = buildJsonObject {
                put("p_local_recording_id", localRecordingId)
            }
        ).decodeAs()

    /**
     * The timestamp is the current instant as an ISO-8601 string.
     */
    override suspend fun markAudioDeleted(userId: String, localRecordingId: Int) {
        try {
            table.update({
                set("audio_deleted_at", Clock.System.now().toString())
            }) {
                filter {
                    eq("user_id", userId)
                    eq("local_recording_id", localRecordingId)
                }
            }
        } catch (e: Exception) {
            // Failures are only logged, so the caller cannot tell whether the column was set.
            Napier.e("Failed to mark audio as deleted in Supabase: ${e.message}")
        }
    }

    override suspend fun subscribeToRecordingStatus(
        userId: String,
        onUpdate: (JsonObject) -> Unit,
        onDelete: (JsonObject) -> Unit,
    ) {
        // The channel name is built from the user id, so unsubscribeFromRecordingStatus can build
        // the same name again.
        val channel = supabaseClient.realtime.channel("recording-status-$userId")

        Napier.d("subscribeToRecordingStatus")

        // Both change flows are set up on the channel before `subscribe` runs, because its
        // postgres bindings are sent when the channel joins.
        recordingStatusUpdateJob = channel
            .postgresChangeFlow<PostgresAction.Update>(schema = "public") {
                table = "user_recordings"
                // The server-side filter limits events to this user's rows.
                filter("user_id", FilterOperator.EQ, userId)
            }
            .onEach { action ->
                val record = action.record

                // Update events pass the new row.
                onUpdate(record)
            }
            .launchIn(coroutineScope1)

        recordingDeleteJob = channel
            .postgresChangeFlow<PostgresAction.Delete>(schema = "public") {
                table = "user_recordings"
                filter("user_id", FilterOperator.EQ, userId)
            }
            .onEach { action ->
                val record = action.oldRecord
                // Delete events carry the removed row as `oldRecord`, not `record`.
                onDelete(record)
            }
            .launchIn(coroutineScope1)

        // The channel is published before the join starts, so health observers can see it while it
        // is still connecting.
        statusChannel.value = channel

        // The join first connects the socket, which waits for minutes while the socket can't be
        // reached; it goes on by itself so the caller's catch-up and poll start now, and the health
        // watch re-subscribes a join that stalls.
        recordingJoinJob = coroutineScope1.launch { channel.subscribe() }
    }

    /**
     * A null channel, whether never subscribed or already unsubscribed, reports DOWN; a live one
     * combines its status with the socket's (see the closure).
     * flatMapLatest drops the old channel's status when a new one is set.
     */
    override fun observeRecordingChannelHealth(): Flow<RecordingChannelHealth> =
        statusChannel.flatMapLatest { channel ->
            flow { UserRecordingsApiImplObserveRecordingChannelHealthInlinedFlatMapLatestClosure(this@UserRecordingsApiImpl)(this, channel) }
        }.distinctUntilChanged()

    /**
     * Any later Authenticated status, whether a token refresh or a fresh sign-in, emits one Unit.
     * The filter drops every other status.
     */
    override fun observeSessionRefreshes(): Flow<Unit> =
        supabaseClient.auth.sessionStatus
            .drop(1) // el estado inicial no es un "refresco"
            .filter { it is SessionStatus.Authenticated }
            .map { }

    override suspend fun unsubscribeFromRecordingStatus(userId: String) {
        Napier.d("unsubscribeFromRecordingStatus")
        // The join is cancelled first, so a `subscribe` still waiting on the socket does not go on
        // after the channel is removed.
        recordingJoinJob?.cancel()

        val channel = supabaseClient.realtime.channel("recording-status-$userId")

        // Removing the channel from the realtime client unsubscribes it.
        channel.realtime.removeChannel(channel)

        recordingStatusUpdateJob?.cancel()
        recordingDeleteJob?.cancel()
        // Clearing the channel makes observeRecordingChannelHealth switch to the null case.
        statusChannel.value = null
    }

    /**
     * Only the `transcript` column is selected for this row.
     */
    @Serializable
    private data class TranscriptRow(
        @SerialName("transcript") val transcript: String? = null,
    )

    /**
     * Every field is nullable with a default, so columns that are missing or null still decode.
     */
    @Serializable
    private data class StatusRow(
        @SerialName("id") val id: Long? = null,
        @SerialName("local_recording_id") val localRecordingId: Int? = null,
        @SerialName("file_name") val fileName: String? = null,
        @SerialName("transcription_status") val transcriptionStatus: String? = null,
        @SerialName("transcription_progress") val transcriptionProgress: Int? = null,
    )

    /**
     * Non-null is enough here, because the `lt` filter in getMaxDeviceLocalRecordingId already
     * drops null ids.
     */
    @Serializable
    private data class LocalIdRow(
        @SerialName("local_recording_id") val localRecordingId: Int,
    )

    /**
     * Decodes the `id` returned by insert and update calls that select only that column.
     */
    @Serializable
    private data class RowId(@SerialName("id") val id: Long)
}

package com.peldedex.zentetro.data.local.repository.record

import com.peldedex.zentetro.data.remote.UserRecordingsApi
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.UserSession
import com.peldedex.zentetro.domain.model.user.UserRecording
import com.peldedex.zentetro.domain.model.user.UserRecordingIdentity
import database.GetRecordingIdentities
import io.github.aakira.napier.Napier
import io.github.jan.supabase.postgrest.exception.PostgrestRestException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Owns the `local_recording_id` space and its reconciliation with the server:
 * allocating device-band ids, inserting remote rows while re-keying the local
 * recording on id conflicts instead of overwriting another recording,
 * re-keying never-synced local rows that collide with server rows, and
 * purging local rows whose server rows were deleted on another device.
 *
 * Multi-statement local changes run inside `database.transaction { }`.
 */
class RecordingIdCoordinator(
    private val database: ZenteTroDatabase,
    private val userRecordingsApi: UserRecordingsApi,
    private val localLock: LocalLock = LocalLock.NONE,
    private val onRekeyed: (
        oldLocalId: Int,
        newLocalId: Int,
        fileName: String?
    ) -> Unit = { _, _, _ -> }
) {

    data class PurgedRecording(
        val id: Int,
        val fileName: String,
    )

    private val recordingQueries = database.recordingQueries

    /**
     * Next device recording id: the local next id, raised above the
     * server's device-band max when [userId] is known.
     *
     * @param remoteMaxHint server max id the caller already holds; when
     * given, the server is not queried.
     */
    suspend fun allocateDeviceRecordingId(userId: String?, remoteMaxHint: Int? = null): Int {
        val nextLocalSeq = recordingQueries.getNextDeviceRecordingId()
            .executeAsOne().toInt()
        if (userId == null) return nextLocalSeq
        val remoteMax = remoteMaxHint ?: runCatching { userRecordingsApi.getMaxDeviceLocalRecordingId(userId) }
            .onFailure { error ->
                // Fall back to local-only allocation when the server max
                // cannot be read.
                Napier.w("Could not read server max local_recording_id; allocating from local state only: ${error.message}")
            }
            .getOrNull() ?: return nextLocalSeq
        return maxOf(nextLocalSeq, remoteMax + 1)
    }

    /**
     * Insert a remote row under [localRecordingId], **re-keying on id
     * conflicts without ever overwriting another recording**.
     *
     * A conflicting server row that is provably the same recording
     * (file name and note type match) is adopted; otherwise the local
     * recording moves to a fresh id and the shift is announced via
     * [onRekeyed].
     *
     * @param build builds the row for an id; called once per attempt.
     * @return the id actually used.
     */
    suspend fun insertRemoteRekeyingOnConflict(
        userId: String,
        localRecordingId: Int,
        build: (localRecordingId: Int) -> UserRecording,
    ): Int {
        var attemptId = localRecordingId
        repeat(MAX_REKEY_ATTEMPTS) {
            val candidate = build(attemptId)
            // Success path. A null server id leaves the local row unlinked but still returns the
            // attempted id.
            try {
                val remoteId = userRecordingsApi.addRecording(candidate)
                // Stamp the server id only if the local row is still at this id.
                remoteId?.let { stampRemoteIdIfStillHere(it, attemptId, candidate.fileName) }
                return attemptId
            } catch (e: Exception) {
                // Only a `local_recording_id` conflict is handled here. Any other error, including
                // cancellation, propagates to the caller unchanged.
                if (!isLocalRecordingIdConflict(e)) throw e
                val localAtProposed = recordingQueries
                    .getRecordingIdentity(attemptId).executeAsOneOrNull()
                // The recording is identified by file name alone. When both names are null they
                // compare equal, so the conflict is then treated as involving our own row.
                val underlying = localAtProposed != null && localAtProposed.fileName == candidate.fileName
                if (!underlying) {
                    // The local row under this id no longer holds our
                    // recording. It may have moved concurrently — follow it
                    // by file name and retry there.
                    val relocatedId = candidate.fileName
                        ?.let(recordingQueries::getRecordingIdByFileName)
                        ?.executeAsOneOrNull()
                    if (relocatedId != null) {
                        Napier.w(
                            "Local recording '${candidate.fileName}' moved $attemptId -> $relocatedId " +
                                "concurrently; retrying insert there"
                        )
                        // Moving to the relocated id uses up one of the MAX_REKEY_ATTEMPTS. A
                        // recording that keeps moving therefore ends in the final error instead of
                        // looping forever.
                        attemptId = relocatedId
                        return@repeat
                    }
                    error(
                        "Local recording '${candidate.fileName}' is no longer at " +
                            "local_recording_id=$attemptId and could not be found by file name " +
                            "while resolving a server id conflict"
                    )
                }
                // If the server row cannot be read, it is treated as a different recording. The
                // local row is then re-keyed rather than adopted, so an unreadable row is never
                // assumed to be ours.
                val remoteAtAttempted = runCatching { userRecordingsApi.getRecordingByLocalId(userId, attemptId) }
                    .onFailure { error ->
                        Napier.w(
                            "Could not inspect conflicting remote row local_recording_id=$attemptId: ${error.message}"
                        )
                    }
                    .getOrNull()
                // Adoption requires a non-null file name plus matching note type. A same-named row
                // with a different note type is still treated as a foreign occupant.
                if (remoteAtAttempted != null && isSameRecordingAs(remoteAtAttempted, candidate)) {
                    Napier.d(
                        "local_recording_id=$attemptId already holds ${candidate.fileName} on the server; adopting it"
                    )
                    remoteAtAttempted.id?.let { remoteId ->
                        stampRemoteIdIfStillHere(remoteId, attemptId, candidate.fileName)
                    }
                    return attemptId
                }

                // The occupant is a different recording: pick a fresh id and
                // re-key the local recording under the shared local lock.
                val freshCandidate = maxOf(
                    allocateDeviceRecordingId(
                        userId = userId,
                        remoteMaxHint = null,
                    ),
                    attemptId + 1,
                )
                val conflictingFileName = remoteAtAttempted?.fileName ?: "<unknown>"
                // The identity is re-checked under the lock because another coroutine may have
                // moved the row while the server was being queried. The value returned from the
                // block becomes the id for the next attempt.
                attemptId = localLock.withLock("rekey") {
                    val stillHere = recordingQueries
                        .getRecordingIdentity(attemptId).executeAsOneOrNull()
                    val stillUnderlying = stillHere != null && stillHere.fileName == candidate.fileName
                    if (!stillUnderlying) {
                        val relocatedId = candidate.fileName
                            ?.let(recordingQueries::getRecordingIdByFileName)
                            ?.executeAsOneOrNull()
                        if (relocatedId != null) {
                            Napier.w(
                                "Local recording '${candidate.fileName}' moved $attemptId -> $relocatedId " +
                                    "concurrently; retrying insert there"
                            )
                            return@withLock relocatedId
                        }

                        error(
                            "Local recording '${candidate.fileName}' vanished from " +
                                "local_recording_id=$attemptId " +
                                "while resolving a server id conflict"
                        )
                    }

                    // The local next id is read again under the lock. Rows added since
                    // `freshCandidate` was computed may have pushed it higher, and re-keying onto
                    // a live id must be avoided.
                    val target = maxOf(
                        freshCandidate,
                        recordingQueries.getNextDeviceRecordingId().executeAsOne().toInt(),
                    )
                    Napier.w(
                        "local_recording_id=$attemptId is taken on the server by '$conflictingFileName'; " +
                            "re-keying local recording '${candidate.fileName}' to $target instead of overwriting"
                    )
                    // Only the local row moves here. The next loop iteration retries the server
                    // insert under `target`.
                    rekeyLocalRecording(oldId = attemptId, newId = target)
                    target
                }
            }
        }
        // This is reached only after MAX_REKEY_ATTEMPTS failed attempts, whether they were
        // conflicts or relocations.
        error("Could not find a free local_recording_id after $MAX_REKEY_ATTEMPTS attempts (last tried $attemptId)")
    }

    /** Stamps [remoteId] on the local row at [attemptedLocalId] only if
     *  that row still holds [expectedFileName]. */
    private fun stampRemoteIdIfStillHere(
        remoteId: Long,
        attemptedLocalId: Int,
        expectedFileName: String?
    ) {
        val here = recordingQueries.getRecordingIdentity(attemptedLocalId)
            .executeAsOneOrNull()
        // The comparison is by file name, so a different recording re-keyed into this slot in the
        // meantime never receives our server id.
        val stillHere = here != null && here.fileName == expectedFileName
        if (stillHere) {
            recordingQueries.updateRemoteId(remoteId, attemptedLocalId)
        } else {
            Napier.w(
                "Not stamping server row $remoteId on local id $attemptedLocalId: " +
                    "'$expectedFileName' is no longer there"
            )
        }
    }

    /**
     * Make sure the server has the recording under [localRecordingId].
     *
     * A server row under the id with the same file name and note type is
     * adopted; anything else goes through [insertRemoteRekeyingOnConflict].
     *
     * @param build builds the row for an id; called once per attempt.
     * @return the id to use locally — [localRecordingId], or a fresher id
     *   after a re-key.
     */
    suspend fun ensureRemoteRow(
        userId: String,
        localRecordingId: Int,
        build: (localRecordingId: Int) -> UserRecording,
    ): Int {
        // `build` runs once here, and insertRemoteRekeyingOnConflict calls it again for its first
        // attempt. It should therefore be free of side effects.
        val candidate = build(localRecordingId)
        // Unlike the conflict path, a failure of this lookup is not caught and aborts the whole
        // call.
        val remote = userRecordingsApi.getRecordingByLocalId(userId, localRecordingId)
        if (remote != null && isSameRecordingAs(remote, candidate)) {
            remote.id?.let { recordingQueries.updateRemoteId(it, localRecordingId) }
            return localRecordingId
        }
        return insertRemoteRekeyingOnConflict(userId, localRecordingId, build)
    }

    /**
     * May a server update of [remoteFileName] be applied to the local row
     * at [localRecordingId]?
     *
     * * no local row → yes;
     * * row already linked to a server row → yes;
     * * no remote file name to compare → yes;
     * * otherwise only when the file names match.
     */
    fun mayApplyRemoteUpdate(localRecordingId: Int, remoteFileName: String?): Boolean {
        val local = recordingQueries.getRecordingIdentity(localRecordingId)
            .executeAsOneOrNull() ?: return true
        // Once linked, the row's identity is owned by the server row, so a rename from the server
        // is allowed through.
        if (local.remoteId != null) return true
        if (remoteFileName.isNullOrEmpty()) return true
        return local.fileName == remoteFileName
    }

    /**
     * Re-keys never-synced local rows whose id is taken on the server by a
     * recording with a different file name, so mirroring the server row
     * cannot overwrite them.
     */
    fun rekeyLocalOnlyCollisions(remoteIdentities: List<UserRecordingIdentity>) {
        rekeyCollisions(
            remote = remoteIdentities.map { RemoteKey(it.localRecordingId, it.fileName) },
        )
    }

    /**
     * Moves each colliding never-synced local row to the next id that is
     * neither used locally nor on the server.
     */
    private fun rekeyCollisions(remote: List<RemoteKey>) {
        val localById = recordingQueries.getRecordingIdentities()
            .executeAsList()
            .associateBy { it.id }
        // With no local rows nothing can collide, and the device-band max is not needed.
        if (localById.isEmpty()) return

        val remoteIds = remote.mapNotNull { it.localRecordingId }.toHashSet()
        // Reserving both local and server ids ensures that each target is free on both sides, so
        // one re-key cannot create a new collision.
        val takenIds = HashSet(remoteIds)
        takenIds.addAll(localById.keys)

        // Start above both the local next id and the server's device-band max.
        val deviceBandNext = maxOf(
            recordingQueries.getNextDeviceRecordingId().executeAsOne().toInt(),
            (remoteIds.filter { it < DEVICE_BAND_LIMIT }.maxOrNull() ?: 0) + 1,
        )
        var cursor = deviceBandNext
        remote.forEach { row ->
            val rowId = row.localRecordingId ?: return@forEach
            val local = localById[rowId] ?: return@forEach
            // A linked row, or a row with the same file name, already mirrors this server row and
            // is left in place.
            val sameIdentity = local.remoteId != null || local.fileName == row.fileName
            if (sameIdentity) return@forEach
            // The cursor only ever moves upward and is shared by all collisions, so consecutive
            // re-keys get increasing, distinct ids.
            while (cursor in takenIds) cursor++
            Napier.w(
                "Server row local_recording_id=$rowId ('${row.fileName}') collides with " +
                    "never-synced local recording '${local.fileName}'; " +
                    "re-keying the local one to $cursor before mirroring"
            )
            rekeyLocalRecording(oldId = rowId, newId = cursor)
            // This marks the new id as taken so the next collision skips it. The old id stays in
            // the set because it remains a server id.
            takenIds.add(cursor)
        }
    }

    /**
     * Rows eligible for the remote-deletion purge: linked to a server row
     * (`remote_id` set) and absent from [remoteIds]. An empty [remoteIds]
     * set is refused as a safety measure.
     */
    fun purgeCandidates(remoteIds: Set<Int>): List<GetRecordingIdentities> {
        // An empty set would make every linked row a purge candidate. A failed or empty server
        // listing must not wipe the local library.
        if (remoteIds.isEmpty()) {
            Napier.w(
                "Server returned no recordings; skipping remote-deletion reconciliation as a safety measure"
            )
            return emptyList()
        }
        return recordingQueries.getRecordingIdentities()
            .executeAsList()
            .filter { row ->
                row.remoteId != null && row.id !in remoteIds
            }
    }

    /**
     * Keep only candidates for which a live exact-id server lookup
     * returns `null`. Any failure keeps the candidate out of the purge.
     */
    suspend fun confirmDeletedOnServer(
        userId: String,
        candidates: List<GetRecordingIdentities>
    ): List<GetRecordingIdentities> = candidates.filter { candidate ->
        try {
            val currentServerRow = userRecordingsApi
                .getRecordingByLocalId(userId, candidate.id)
            if (currentServerRow != null) {
                Napier.w(
                    "Purge candidate ${candidate.id} ('${candidate.fileName}') still exists " +
                        "on the server — the identity snapshot was stale; keeping it"
                )
                false
            } else {
                true
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Napier.w(
                "Could not verify recording ${candidate.id} ('${candidate.fileName}') " +
                    "before purge; keeping it: ${e.message}"
            )
            false
        }
    }

    /**
     * Delete verified purge victims and report their file names.
     *
     * Each victim is deleted inside one transaction only if its current
     * local identity still matches the verified one.
     */
    fun purgeVerified(
        victims: List<GetRecordingIdentities>,
        // A victim whose id is in this set is kept.
        remoteIds: Set<Int>,
    ): List<PurgedRecording> {
        // The empty-set guard is repeated here, so callers that skip purgeCandidates still cannot
        // purge everything.
        if (victims.isEmpty() || remoteIds.isEmpty()) return emptyList()
        // The re-check and the delete share one transaction, so a concurrent re-key or link cannot
        // slip in between the check and the delete.
        val purged = database.transactionWithResult {
            victims.mapNotNull { victim ->
                val current = recordingQueries
                    .getRecordingIdentity(victim.id)
                    .executeAsOneOrNull()
                // Purge only when the row still has the same remote id and
                // file name as the verified victim.
                val unchangedDeletionCandidate = current != null &&
                    current.remoteId != null &&
                    current.remoteId == victim.remoteId &&
                    current.fileName == victim.fileName &&
                    current.id !in remoteIds
                if (!unchangedDeletionCandidate) {
                    Napier.w(
                        "Purge victim ${victim.id} ('${victim.fileName}') changed " +
                            "while it was verified; keeping it"
                    )
                    null
                } else {
                    purgeLocalRow(victim.id)
                    victim
                }
            }
        }
        // Logging happens after the commit, so only rows that were actually deleted are reported.
        purged.forEach { victim ->
            Napier.w(
                "Recording ${victim.id} ('${victim.fileName}') was deleted on another device; " +
                    "removed locally (remoteId=${victim.remoteId})"
            )
        }
        return purged.map { PurgedRecording(it.id, it.fileName) }
    }

    /** Single-row realtime equivalent of the snapshot purge: removes the
     *  local row only if it is linked to [remoteRowId]. */
    fun purgeIfDeletedRemotely(
        localRecordingId: Int,
        remoteRowId: Long,
    ): PurgedRecording? {
        val local = recordingQueries.getRecordingIdentity(localRecordingId)
            .executeAsOneOrNull() ?: return null
        // A null `remoteRowId` never matches here because the parameter is non-null. Unlinked
        // local rows therefore survive a realtime delete event.
        if (local.remoteId != remoteRowId) return null
        database.transaction {
            purgeLocalRow(local.id)
        }
        Napier.w(
            "Recording ${local.id} ('${local.fileName}') deleted on another device " +
                "(realtime); removed locally"
        )
        return PurgedRecording(local.id, local.fileName)
    }

    // Dependent rows are removed before the recording row itself. Callers wrap this call in a
    // transaction.
    // A later note may take the same id, so nothing keyed by it is left behind.
    internal fun purgeLocalRow(id: Int) {
        recordingQueries.purgeRecordingInsights(id.toLong())
        recordingQueries.purgeRecordingLabels(id.toLong())
        database.recordingAttendeeQueries.purgeRecordingAttendees(id.toLong())
        database.transcriptFetchQueries.clear(id.toLong())
        database.chatEntityQueries.deleteChatsForRecording(id.toString())
        database.noteDraftQueries.deleteByRecordingId(id.toLong())
        UserSession.userId?.let { database.sharedRecordingQueries.deleteByRecordingId("$it:$id") }
        recordingQueries.deleteRecording(id)
    }

    /**
     * Re-key a local recording to a new `local_recording_id`.
     *
     * The recording row and its insights, labels, note drafts, chats,
     * transcript fetch entries and attendees move in one transaction; [onRekeyed] is
     * called after the commit.
     */
    fun rekeyLocalRecording(oldId: Int, newId: Int) {
        // Re-keying onto the same id would clear the transcript fetch entries and attendees of the
        // recording itself through the clears below.
        require(newId != oldId) { "rekey requires a different id (got $oldId)" }
        // The file name is read before the move so that it can be passed to onRekeyed. It is null
        // when no row exists at `oldId`.
        val fileName = recordingQueries.getRecordingIdentity(oldId)
            .executeAsOneOrNull()?.fileName
        database.transaction {
            recordingQueries.rekeyRecording(newId, oldId)
            recordingQueries.rekeyRecordingInsights(newId.toLong(), oldId.toLong())
            recordingQueries.rekeyRecordingLabels(newId.toLong(), oldId.toLong())
            database.noteDraftQueries.rekeyDraftRecording(
                newId.toLong(),
                oldId.toLong(),
            )
            database.chatEntityQueries.rekeyChatsForRecording(newId.toString(), oldId.toString())
            // Any stale entries already at `newId` are cleared first, so the rekey does not
            // collide with or merge into them. Attendees follow the same pattern.
            database.transcriptFetchQueries.clear(newId.toLong())
            database.transcriptFetchQueries.rekey(newId.toLong(), oldId.toLong())
            database.recordingAttendeeQueries.purgeRecordingAttendees(newId.toLong())
            database.recordingAttendeeQueries.rekeyRecordingAttendees(
                newId.toLong(),
                oldId.toLong(),
            )
        }
        // onRekeyed runs outside the transaction, after the commit, so listeners only ever see ids
        // that have actually been committed.
        onRekeyed(oldId, newId, fileName)
    }

    private fun isSameRecordingAs(remote: UserRecording, candidate: UserRecording): Boolean =
        remote.fileName != null &&
            remote.fileName == candidate.fileName &&
            remote.noteType == candidate.noteType

    private data class RemoteKey(
        val localRecordingId: Int?,
        val fileName: String?,
    )

    companion object {
        /** Re-key attempts before giving up. */
        private const val MAX_REKEY_ATTEMPTS = 5

        /** Device ids lie below this limit. */
        const val DEVICE_BAND_LIMIT = 20_000

        /**
         * Margin before the last successful sync within which a local file
         * is not treated as an orphan of a remote deletion.
         */
        const val ORPHAN_FILE_MARGIN_SECONDS = 10 * 60L

        /**
         * This needs at least 10 digits, read as milliseconds. For example,
         * `uploaded_1700000000000.m4a` gives 1700000000 seconds.
         */
        private val IMPORTED_FILE_NAME = Regex("""^(?:uploaded|shared)_(\d{10,})\.""")

        /**
         * Local rows that still need to be pushed: not linked to a server
         * row, absent from [remoteIds] and not already in flight.
         */
        fun rowsToPush(
            localIdentities: List<GetRecordingIdentities>,
            remoteIds: Set<Int>,
            inFlightFileNames: Set<String>
        ): List<GetRecordingIdentities> = localIdentities.filter { row ->
            row.remoteId == null &&
                row.id !in remoteIds &&
                row.fileName !in inFlightFileNames
        }

        /**
         * True when a server recording has exactly [localFileName]; a blank
         * name never matches.
         */
        fun isAlreadyOnServer(
            localFileName: String,
            serverRecordings: List<UserRecordingIdentity>
        ): Boolean =
            localFileName.isNotBlank() && serverRecordings.any { recording ->
                recording.fileName == localFileName
            }

        /**
         * Whether a local file not known on the server was created more than
         * [ORPHAN_FILE_MARGIN_SECONDS] before the last successful sync.
         * Imported files use the timestamp in their name, other files their
         * modification time. Without a previous successful sync nothing is
         * an orphan.
         */
        fun isOrphanOfRemoteDeletion(
            fileLastModifiedEpochSeconds: Long,
            lastSuccessfulSyncEpochSeconds: Long,
            knownOnServer: Boolean,
            fileName: String = "",
        ): Boolean {
            if (knownOnServer) return false
            // A value of zero or less means there has been no successful sync yet. Deleting files
            // without that baseline could remove recordings that were never uploaded.
            if (lastSuccessfulSyncEpochSeconds <= 0L) return false

            val importEpochSeconds = importEpochSecondsFromFileName(fileName)
            val createdEpochSeconds = importEpochSeconds ?: fileLastModifiedEpochSeconds
            // The comparison is strict. For example, with the last sync at 100000 the file must be
            // created before 99400 to count as an orphan.
            return createdEpochSeconds < lastSuccessfulSyncEpochSeconds -
                ORPHAN_FILE_MARGIN_SECONDS
        }

        private fun importEpochSecondsFromFileName(fileName: String): Long? =
            IMPORTED_FILE_NAME.find(fileName)
                ?.groupValues
                ?.get(1)
                ?.toLongOrNull()
                ?.let { milliseconds -> milliseconds / 1_000 }

        private const val PG_UNIQUE_VIOLATION = "23505"
        private const val CONSTRAINT_NAME = "unique_user_local_recording"

        /**
         * True iff the server rejected an insert because its
         * `local_recording_id` slot is taken.
         */
        fun isLocalRecordingIdConflict(e: Throwable): Boolean {
            // A code of 23505 is PostgreSQL's unique violation. HTTP 409 is also accepted because
            // the structured code may be absent.
            if (e is PostgrestRestException && (e.code == PG_UNIQUE_VIOLATION || e.statusCode == 409)) {
                return true
            }
            // If there is no structured code, the message and details are searched for the
            // constraint name or the code instead.
            val message = buildString {
                append(e.message.orEmpty())
                if (e is PostgrestRestException) {
                    append(' ')
                    append(e.details?.toString().orEmpty())
                }
            }
            return message.contains(CONSTRAINT_NAME) || message.contains(PG_UNIQUE_VIOLATION)
        }
    }
}

package com.peldedex.zentetro.data.local.repository.share

import app.cash.sqldelight.coroutines.asFlow
import com.peldedex.zentetro.data.remote.share.sharednotes.SharedNotesApi
import com.peldedex.zentetro.data.remote.share.sharednotes.SharedNotesApiException
import com.peldedex.zentetro.data.utils.mapToList
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.model.share.PersonShareError
import com.peldedex.zentetro.domain.model.share.SharedNoteDetail
import com.peldedex.zentetro.domain.model.share.SharedWithMeNote
import com.peldedex.zentetro.domain.repository.share.SharedWithMeRepository
import com.peldedex.zentetro.platform.share.SharedNoteAudioDirectory
import database.SharedWithMeNoteQueries
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.plugins.timeout
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.isSuccess
import io.ktor.utils.io.readAvailable
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.time.Instant
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath
import okio.buffer

/**
 * SQLDelight-backed store for notes shared with the user: the local list of
 * incoming shares, an in-memory detail cache and the cached shared audio.
 * The database and file work runs on [dispatcher].
 */
class SharedWithMeRepositoryImpl(
    database: ZenteTroDatabase,
    private val api: SharedNotesApi,
    private val flagsProvider: NoteFeatureFlagsProvider,
    private val httpClient: HttpClient,
    internal val fileSystem: FileSystem,
    private val audioDirectory: SharedNoteAudioDirectory,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : SharedWithMeRepository {

    internal val queries: SharedWithMeNoteQueries = database.sharedWithMeNoteQueries

    /** Detail cache: shareId → last fetched detail. */
    private val details = MutableStateFlow<Map<String, SharedNoteDetail>>(emptyMap())

    private val syncMutex = Mutex()
    private val downloadMutex = Mutex()

    /**
     * Bumps on every teardown. State-committing calls (sync / getDetail /
     * downloadAudio) capture it before awaiting the network and skip the
     * commit when it moved, so a call in flight cannot repopulate what
     * [clearLocal] just emptied.
     */
    private val generation = MutableStateFlow(0)

    override fun observe(): Flow<List<SharedWithMeNote>> =
        queries.selectAll().asFlow().mapToList(dispatcher).map { rows ->
            rows.map { row ->
                SharedWithMeNote(
                    shareId = row.shareId,
                    title = row.title,
                    sharedByName = row.sharedByName,
                    sharedAt = Instant.fromEpochMilliseconds(row.sharedAt),
                    dateTime = row.dateTime?.let { Instant.fromEpochMilliseconds(it) },
                    durationSeconds = row.durationSeconds,
                    viewed = row.viewed != 0L,
                )
            }
        }

    override suspend fun sync(): Boolean {
        return try {
            // Client gate: with the flag off nothing is fetched or cleaned here.
            if (!flagsProvider.current().sharedWithMeEnabled) return false
            // Captured before the lock, so a teardown while this call waits behind another sync
            // still cancels its commit.
            val startedIn = generation.value
            syncMutex.withLock {
                val remote = api.list()
                // Only a clearLocal (teardown) since the start invalidates
                // the fetched list.
                withContext(dispatcher) { replaceList(remote, startedIn) }
            }
            true
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Exception) {
            Napier.w("Shared with me sync failed: ${error.message}")
            false
        }
    }

    /**
     * The server list wins, but a note read locally stays read across
     * refreshes. Skipped if a teardown ran after the fetch started.
     */
    private fun replaceList(remote: List<SharedWithMeNote>, startedIn: Int) {
        // Checked again here on the dispatcher, after the network call, because clearLocal may
        // have bumped the counter while the list was in flight.
        if (generation.value != startedIn) return
        val remoteIds = remote.mapTo(mutableSetOf()) { it.shareId }
        // Read state of the local rows, captured before they are replaced.
        val locallyViewed = mutableSetOf<String>()
        var removed = emptyList<String>()
        // Reading the old rows and writing the new ones inside one transaction keeps the
        // read-state snapshot and the replacement consistent with each other.
        queries.transaction {
            val existing = queries.selectAll().executeAsList()
            locallyViewed += existing.filter { it.viewed != 0L }.map { it.shareId }
            removed = existing.map { it.shareId }.filterNot { it in remoteIds }
            removed.forEach { shareId -> queries.deleteByShareId(shareId) }
            remote.forEach { note ->
                queries.upsert(
                    shareId = note.shareId,
                    title = note.title,
                    sharedByName = note.sharedByName,
                    sharedAt = note.sharedAt.toEpochMilliseconds(),
                    dateTime = note.dateTime?.toEpochMilliseconds(),
                    durationSeconds = note.durationSeconds,
                    // Read if the server says so or it was read locally.
                    viewed = if (note.viewed || note.shareId in locallyViewed) 1L else 0L,
                )
            }
        }
        // Cache and file cleanup happen only after the transaction commits, so a failed
        // transaction leaves details and audio untouched.
        removed.forEach { shareId ->
            details.update { it - shareId }
            deleteFolder(folderFor(shareId))
        }
        // Also sweeps folders with no row at all, such as leftovers from an earlier failed
        // deleteFolder.
        pruneAudioFolders(remoteIds)
    }

    override suspend fun getDetail(shareId: String, forceRefresh: Boolean): Result<SharedNoteDetail> {
        // A cache hit returns without touching the database, so markViewed runs only on an actual
        // fetch.
        if (!forceRefresh) details.value[shareId]?.let { return Result.success(it) }
        val startedIn = generation.value
        val result = callApi {
            val detail = api.get(shareId)
            // A teardown that ran while the request was in flight must not
            // repopulate the cache; the throw routes through callApi's
            // failure path.
            check(generation.value == startedIn) { "Signed out while loading" }
            details.update { it + (shareId to detail) }
            withContext(dispatcher) {
                // Opening the note marks it viewed.
                queries.markViewed(shareId)
            }
            detail
        }
        // Access-lost codes remove the local row; other failures (network,
        // 5xx) keep it. Skipped after a teardown so rows cleared by
        // clearLocal are not touched again.
        val failure = result.exceptionOrNull()
        // An error carrying an access-lost code is only produced by callApi from a
        // SharedNotesApiException; the sign-out check above surfaces as a plain failure and never
        // removes the row.
        if (failure is PersonShareError && failure.code in ACCESS_LOST_CODES &&
            generation.value == startedIn
        ) removeLocal(shareId)
        return result
    }

    override suspend fun downloadAudio(shareId: String): Result<String> {
        val startedIn = generation.value
        return downloadMutex.withLock {
            callApi {
                val folder = folderFor(shareId)
                // A finished file in the folder short-circuits the whole call: no detail fetch and
                // no network, even when the cached detail has been dropped.
                withContext(dispatcher) { cachedAudio(folder) }?.let { return@callApi it.toString() }
                // Cached detail avoids a round-trip, but its media URL can
                // expire: a failed download retries once with a fresh detail.
                val cached = details.value[shareId]
                // getDetail is called while downloadMutex is held; it takes no lock of its own, so
                // this cannot deadlock, but concurrent downloads of different shares run one at a
                // time.
                val detail = cached ?: getDetail(shareId).getOrThrow()
                val audioUrl = detail.audioUrl ?: error("This note has no audio")
                val path = try {
                    download(audioUrl, folder)
                } catch (cancellation: CancellationException) {
                    throw cancellation
                } catch (failure: Exception) {
                    // Without a cached detail the detail was just fetched, so its URL is already
                    // fresh and a retry would only repeat the same failure.
                    if (cached == null) throw failure
                    val fresh = getDetail(shareId, forceRefresh = true).getOrThrow()
                    download(fresh.audioUrl ?: error("This note has no audio"), folder)
                }
                // A teardown while the download was in flight: discard the
                // finished file instead of resurrecting audio in a cleared
                // slot, and never hand out its path.
                if (generation.value != startedIn) {
                    withContext(dispatcher) { deleteFolder(folder) }
                    error("Signed out while downloading")
                }
                path.toString()
            }
        }
    }

    override suspend fun leave(shareId: String): Result<Unit> {
        // A not_found answer means the share is already gone: treat it as success.
        val result = callApi { api.leave(shareId) }
            .recoverCatching { error ->
                if (error is PersonShareError && error.code == "not_found") Unit else throw error
            }
        // Only a confirmed revoke (or an already-revoked share) removes the
        // row, and only after the server answered.
        if (result.isSuccess) removeLocal(shareId)
        return result
    }

    override suspend fun clearLocal() {
        // The bump comes first so any call already past its fetch sees the change before the cache
        // and rows are emptied.
        generation.update { it + 1 }
        details.value = emptyMap()
        withContext(dispatcher) {
            // Per-channel isolation: a SQLite failure must not skip the
            // audio purge. fileSystem.deleteRecursively ignores missing paths.
            try {
                queries.deleteAll()
            } catch (e: Exception) {
                Napier.e("Shared with me: clearing rows failed", e)
            }
            try {
                fileSystem.deleteRecursively(audioDirectory.path().toPath())
            } catch (e: Exception) {
                Napier.e("Shared with me: deleting cached audio failed", e)
            }
        }
    }

    /** One confirmed removal: row, detail cache entry, cached audio. */
    private suspend fun removeLocal(shareId: String) = withContext(dispatcher) {
        queries.deleteByShareId(shareId)
        details.update { it - shareId }
        deleteFolder(folderFor(shareId))
    }

    private fun deleteFolder(folder: Path) {
        try {
            fileSystem.deleteRecursively(folder)
        } catch (e: Exception) {
            Napier.w("Shared with me: deleting cached audio failed: ${e.message}")
        }
    }

    /** Deletes cached audio folders of shares not in [activeShareIds]. */
    private fun pruneAudioFolders(activeShareIds: Set<String>) {
        // Compared by sanitized folder name, since two share ids that differ only in replaced
        // characters map to the same folder and both keep it.
        val activeFolders = activeShareIds.mapTo(mutableSetOf()) { folderFor(it).name }
        try {
            fileSystem.listOrNull(audioDirectory.path().toPath())
                .orEmpty()
                .filter { it.name !in activeFolders }
                .forEach { fileSystem.deleteRecursively(it) }
        } catch (e: Exception) {
            Napier.w("Shared with me: pruning cached audio failed: ${e.message}")
        }
    }

    /**
     * The mapping must be traversal-safe for arbitrary strings: anything but
     * letters, digits and `-` maps to `_`, so `.`/`..` cannot escape the base.
     */
    private fun folderFor(shareId: String): Path {
        // Example: "../a.b" becomes "___a_b". Different ids can collide, for instance "a.b" and
        // "a_b" share one folder.
        val safe = shareId.map { if (it.isLetterOrDigit() || it == '-') it else '_' }.joinToString("")
        return audioDirectory.path().toPath() / safe
    }

    internal fun cachedAudio(folder: Path): Path? =
        fileSystem.listOrNull(folder).orEmpty()
            .firstOrNull { !it.name.endsWith(PART_SUFFIX) }

    /**
     * Streams the remote file to a `.part`, renames atomically only on full
     * success, and deletes the leftover on any failure or cancel.
     */
    private suspend fun download(url: String, folder: Path): Path = withContext(dispatcher) {
        fileSystem.createDirectories(folder)
        // The extension is derived from the URL, so a refreshed URL with another extension writes
        // a second file; cachedAudio returns whichever entry is listed first.
        val target = folder / "audio.${extensionOf(url)}"
        val part = folder / (target.name + PART_SUFFIX)
        try {
            // Per-request timeouts: no overall limit, so a long download is
            // not cut off.
            httpClient.prepareGet(url) {
                timeout {
                    requestTimeoutMillis = null
                    // Applies between packets, so a stalled stream fails after 60 s while a slow
                    // but steady one runs to the end.
                    socketTimeoutMillis = 60_000
                    connectTimeoutMillis = 30_000
                }
            }.execute { response ->
                check(response.status.isSuccess()) { "Audio download failed (${response.status})" }
                val source = response.bodyAsChannel()
                val buffer = ByteArray(DOWNLOAD_BUFFER_BYTES)
                val sink = fileSystem.sink(part).buffer()
                try {
                    while (true) {
                        // Checked once per chunk, so a cancel stops the copy between reads instead
                        // of writing the whole body first; the partial file is then removed by the
                        // cancellation branch below.
                        coroutineContext.ensureActive()
                        val read = source.readAvailable(buffer, 0, buffer.size)
                        if (read == -1) break
                        sink.write(buffer, 0, read)
                    }
                } finally {
                    sink.close()
                }
            }
            // The rename happens only after the sink is closed and the body fully read, so
            // cachedAudio never sees a half-written file under the final name, only a `.part` it
            // skips.
            fileSystem.atomicMove(part, target)
            target
        } catch (cancellation: CancellationException) {
            // mustExist = false covers a failure before the sink was opened, when no `.part`
            // exists yet.
            fileSystem.delete(part, mustExist = false)
            throw cancellation
        } catch (error: Exception) {
            fileSystem.delete(part, mustExist = false)
            // Only the exception type: the message could carry the URL.
            throw IllegalStateException("Audio download failed (${error::class.simpleName})")
        }
    }

    private fun extensionOf(url: String): String {
        // Query string stripped first, then the last path segment. Example: ".../clip.MP3?sig=x"
        // gives "mp3"; a segment with no dot, or a suffix over five characters or with symbols,
        // falls back to "m4a".
        val name = url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "")
        return name.lowercase().takeIf { it.isNotEmpty() && it.length <= 5 && it.all(Char::isLetterOrDigit) } ?: "m4a"
    }

    // Maps API errors to PersonShareError and any other failure to a failed
    // Result; cancellation propagates.
    private suspend fun <T> callApi(block: suspend () -> T): Result<T> {
        return try {
            // Exceptions thrown by block, including the `check` and `error` calls inside it, all
            // become a failed Result here instead of propagating.
            Result.success(block())
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: SharedNotesApiException) {
            Result.failure(
                PersonShareError(
                    error.message.orEmpty(),
                    error.status,
                    error.code,
                ),
            )
        } catch (error: Exception) {
            Napier.w("Shared with me call failed: ${error.message}")
            Result.failure(error)
        }
    }

    private companion object {
        /**
         * leave compares against the same literal directly, so changing this value does not change
         * leave.
         */
        const val CODE_NOT_FOUND = "not_found"

        /** Codes that prove the share/grant are gone for good. */
        val ACCESS_LOST_CODES = setOf(CODE_NOT_FOUND, "not_allowed")
        const val PART_SUFFIX = ".part"
        const val DOWNLOAD_BUFFER_BYTES = 64 * 1024
    }
}

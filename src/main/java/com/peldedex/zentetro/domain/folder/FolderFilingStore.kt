package com.peldedex.zentetro.domain.folder

import com.russhwolf.settings.Settings
import kotlin.time.Clock
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Keeps a manual folder choice per note file name in [Settings], so it can be picked up once later.
 * Entries expire after [EXPIRY_MS].
 */
class FolderFilingStore(
    private val settings: Settings,
    private val clock: () -> Long = { Clock.System.now().toEpochMilliseconds() },
) {
    // Every read-modify-write runs under this lock so concurrent captures and consumes can't clobber
    // each other's writes.
    private val lock = Mutex()

    @Serializable
    private data class Entry(
        val fileName: String,
        val labelId: Long,
        val capturedAtMs: Long,
        /** Who captured the label; checked in [consumeFor]. */
        val userId: String? = null,
    )

    private val json = Json { ignoreUnknownKeys = true }
    private val serializer = ListSerializer(Entry.serializer())

    /** Store the manual choice for [fileName], replacing any previous entry for it.
     *  No-op when no explicit folder was picked. */
    suspend fun captureFor(fileName: String, labelId: Long?, userId: String?) {
        if (labelId == null) return
        lock.withLock {
            // At most one entry per file name is kept, so a later capture always replaces an
            // earlier one.
            val kept = read().filterNot { it.fileName == fileName }
            write(kept + Entry(fileName, labelId, clock(), userId))
        }
    }

    /**
     * Remove the entry for [fileName] (one-shot) and return its label id if it was captured by
     * [userId]. Returns null when there is no (unexpired) entry or it belongs to a different user.
     */
    suspend fun consumeFor(fileName: String, userId: String?): Long? = lock.withLock {
        val all = read()
        // Removing a hit that belongs to another user before the check means a mismatched consume
        // still discards the entry.
        val hit = all.firstOrNull { it.fileName == fileName } ?: return@withLock null
        write(all.filterNot { it.fileName == fileName })
        // Another user's choice must not redirect THIS account's notes.
        if (hit.userId != userId) null
        else hit.labelId
    }

    private fun read(): List<Entry> {
        // Unreadable or corrupt JSON is treated as no entries, so the next write overwrites it
        // instead of failing.
        val raw = settings.getStringOrNull(KEY) ?: return emptyList()
        val list = try {
            json.decodeFromString(serializer, raw)
        } catch (_: Exception) {
            emptyList()
        }
        // Entries captured exactly EXPIRY_MS ago are still kept; older ones are dropped on every
        // read and vanish from storage at the next write.
        val cutoff = clock() - EXPIRY_MS
        return list.filter { it.capturedAtMs >= cutoff }
    }

    private fun write(entries: List<Entry>) {
        // An empty list deletes the key rather than storing "[]", so read() takes its early-return
        // path.
        if (entries.isEmpty()) settings.remove(KEY)
        else settings.putString(KEY, json.encodeToString(serializer, entries))
    }

    companion object {
        const val KEY = "pending_folder_filing"
        /**
         * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms; the L keeps the product in Long arithmetic.
         */
        const val EXPIRY_MS = 7L * 24 * 60 * 60 * 1000  // 7 days
    }
}

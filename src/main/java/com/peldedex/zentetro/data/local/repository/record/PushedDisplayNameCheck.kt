package com.peldedex.zentetro.data.local.repository.record

import io.github.aakira.napier.Napier

import java.util.concurrent.CancellationException

/**
 * After uploading a brand-new row, re-reads the local `display_name`: if the user renamed the file
 * while its insert was in flight, the stale title is the one the server now has, so the
 * current one is sent. A single re-read, not iterative.
 *
 * The lookup and the patch are injected as functions instead of the repositories.
 */
class PushedDisplayNameCheck(
    private val currentDisplayName: (fileName: String) -> String?,
    private val patchDisplayName: suspend (userId: String, recordId: Int, displayName: String) -> Unit,
) {
    /** Returns whether a `display_name` patch was sent. */
    suspend fun reconcile(
        userId: String,
        fileName: String,
        insertedId: Int,
        sentDisplayName: String,
    ): Boolean {
        val nowName =
            try {
                currentDisplayName(fileName)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Napier.w("Could not re-read the title of '$fileName' after its insert: ${e.message}")
                // A failed re-read skips the check rather than failing the insert that already
                // succeeded.
                return false
            }
        // A null name means there is no local title to compare, so nothing is sent; an unchanged
        // title needs no patch.
        if (nowName == null || nowName == sentDisplayName) {
            return false
        }

        Napier.i("'$fileName' was renamed while its server row was being created; sending the new title")
        try {
            patchDisplayName(userId, insertedId, nowName)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed patch is only logged, so the server keeps the stale title and the caller
            // sees false.
            Napier.e("Could not send the new title of '$fileName' (id $insertedId): ${e.message}")
            return false
        }
        return true
    }
}

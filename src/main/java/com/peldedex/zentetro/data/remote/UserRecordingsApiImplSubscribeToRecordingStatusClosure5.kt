package com.peldedex.zentetro.data.remote

import io.github.jan.supabase.realtime.PostgresAction
import kotlinx.serialization.json.JsonObject

/**
 * Passes the old record of a PostgreSQL delete to [onDelete].
 */
internal class UserRecordingsApiImplSubscribeToRecordingStatusClosure5(
    private val onDelete: (JsonObject) -> Unit
) : suspend (PostgresAction.Delete) -> Unit {
    /**
     * Delivers only the old record, since a delete carries no new row; callers must read the key
     * from it.
     */
    override suspend fun invoke(change: PostgresAction.Delete) {
        val old = change.oldRecord
        onDelete(old)
    }
}

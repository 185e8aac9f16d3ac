package com.peldedex.zentetro.data.remote

import io.github.jan.supabase.realtime.PostgresAction
import kotlinx.serialization.json.JsonObject

/**
 * Passes the new record of a PostgreSQL update to [onUpdate].
 */
internal class UserRecordingsApiImplSubscribeToRecordingStatusClosure3(
    private val onUpdate: (JsonObject) -> Unit
) : suspend (PostgresAction.Update) -> Unit {
    /**
     * Suspends so it can be passed where a suspending update handler is expected, but onUpdate
     * itself is a plain callback.
     */
    override suspend fun invoke(change: PostgresAction.Update) {
        val newRecord = change.record
        onUpdate(newRecord)
    }
}

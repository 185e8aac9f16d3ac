/*
 * Reads pre-call context for a calendar event from Supabase: an RPC returns context rows, and two
 * table queries fetch recording titles and insights by local recording id. Every query is tied to
 * the signed-in user. Title and insight lookups return empty when there is no session, and context
 * rows are filtered after decoding.
 */
package com.peldedex.zentetro.data.remote.calendarnudge

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class SupabasePreCallContextSource(private val supabase: SupabaseClient) : PreCallContextSource {

    /**
     * currentUserId is read again for each row in the filter. With no session, only rows whose
     * owner is null survive.
     */
    override suspend fun context(calendarEventId: String, limit: Int): List<PreCallContextRow> {
        val rows = supabase.postgrest.rpc(
            function = "get_pre_call_context",
            parameters = buildJsonObject {
                put("p_calendar_event_id", calendarEventId)
                put("p_limit", limit)
            }
        ).decodeList<PreCallContextRow>()
        // 与 titles/insights 一致的数据隔离纵深:本人拥有或未归属(null)的行才保留
        return rows.filter { it.recordingOwnerId == null || it.recordingOwnerId == currentUserId() }
    }

    override suspend fun titles(localRecordingIds: List<Int>): List<RecordingTitleRow> {
        // With no signed-in user, this returns an empty list without sending any query.
        val uid = currentUserId() ?: return emptyList()
        return supabase.from("user_recordings")
            .select(columns = Columns.raw("local_recording_id, display_name")) {
                filter {
                    eq("user_id", uid)
                    isIn("local_recording_id", localRecordingIds)
                }
            }.decodeList<RecordingTitleRow>()
    }

    override suspend fun insights(localRecordingIds: List<Int>, types: List<String>): List<RecordingInsightRow> {
        val uid = currentUserId() ?: return emptyList()
        return supabase.from("recording_insights")
            .select(columns = Columns.raw("local_recording_id, insight_type, content")) {
                filter {
                    eq("user_id", uid)
                    isIn("local_recording_id", localRecordingIds)
                    isIn("insight_type", types)
                }
            }.decodeList<RecordingInsightRow>()
    }

    /**
     * Null when no user is signed in; each caller treats that as having no access.
     */
    private fun currentUserId(): String? = supabase.auth.currentUserOrNull()?.id
}

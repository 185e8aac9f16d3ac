package com.peldedex.zentetro.data.remote

import com.peldedex.zentetro.domain.model.label.RecordingLabelRelation
import com.peldedex.zentetro.domain.model.label.RemoteLabel
import com.peldedex.zentetro.domain.repository.remote.LabelApi
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Labels in the `labels` table (`user_id, local_label_id, name, created_at`) and their links in
 * `recording_labels` (`user_id, local_recording_id, local_label_id`), keyed by the device ids.
 */
class LabelApiImpl(supabaseClient: SupabaseClient) : LabelApi {

    private val labels = supabaseClient.postgrest["labels"]
    private val links = supabaseClient.postgrest["recording_labels"]

    /**
     * The insert returns the stored row. An empty reply gives null instead of throwing.
     */
    override suspend fun createLabel(localLabelId: Long, userId: String, name: String): RemoteLabel? =
        labels.insert(
            buildJsonObject {
                put("user_id", userId)
                put("local_label_id", localLabelId)
                put("name", name)
            }
        ) { select(LABEL_COLUMNS) }.decodeList<RemoteLabel>().firstOrNull()

    /**
     * The label is matched on its device id within the user's rows. Links to it in
     * recording_labels are left in place; deleteRecordingLinksForLabel removes those.
     */
    override suspend fun deleteLabel(userId: String, id: Long) {
        labels.delete {
            filter {
                eq("user_id", userId)
                eq("local_label_id", id)
            }
        }
    }

    override suspend fun deleteRecordingLinksForLabel(userId: String, labelId: Long) {
        links.delete {
            filter {
                eq("user_id", userId)
                eq("local_label_id", labelId)
            }
        }
    }

    override suspend fun deleteLinksForRecording(userId: String, localRecordingId: Long) {
        links.delete {
            filter {
                eq("user_id", userId)
                eq("local_recording_id", localRecordingId)
            }
        }
    }

    override suspend fun updateLabel(userId: String, id: Long, name: String) {
        labels.update(buildJsonObject { put("name", name) }) {
            filter {
                eq("user_id", userId)
                eq("local_label_id", id)
            }
        }
    }

    override suspend fun getUserLabels(userId: String): List<RemoteLabel> =
        labels.select(LABEL_COLUMNS) { filter { eq("user_id", userId) } }.decodeList()

    override suspend fun getUserRecordingLabels(userId: String): List<RecordingLabelRelation> =
        links.select(LINK_COLUMNS) { filter { eq("user_id", userId) } }.decodeList()

    /**
     * The recording id is Int here but Long in the delete methods; both go out as JSON numbers.
     */
    override suspend fun assignLabelToRecording(userId: String, localRecordingId: Int, labelId: Long) {
        links.upsert(
            buildJsonObject {
                put("user_id", userId)
                put("local_recording_id", localRecordingId)
                put("local_label_id", labelId)
            }
        ) {
            // These three columns must form a unique key on the server for the conflict target to
            // resolve.
            onConflict = "user_id,local_recording_id,local_label_id"
            // A repeated assignment of the same triple is skipped, so retries do not fail or
            // duplicate links.
            ignoreDuplicates = true
        }
    }

    override suspend fun removeLabelFromRecording(userId: String, recordingId: Long, labelId: Long) {
        links.delete {
            filter {
                eq("user_id", userId)
                eq("local_recording_id", recordingId)
                eq("local_label_id", labelId)
            }
        }
    }

    private companion object {
        /**
         * Rows come back without user_id; only these columns are decoded into RemoteLabel and
         * RecordingLabelRelation.
         */
        val LABEL_COLUMNS = Columns.list("local_label_id", "name", "created_at")
        val LINK_COLUMNS = Columns.list("local_recording_id", "local_label_id")
    }
}

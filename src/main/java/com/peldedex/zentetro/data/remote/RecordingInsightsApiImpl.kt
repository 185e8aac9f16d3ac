/*
 * Reads and writes per-recording insight rows in the Supabase "recording_insights" table through
 * Postgrest, scoping every query by user id and narrowing it by recording, insight type and target
 * language. A row with no target language holds the untranslated original, and rows with a
 * language hold translations. The bulk delete spares rows whose language starts with "custom:".
 * Writes either upsert on a four-column key or update matched rows in place. Reads decode rows
 * into RecordingInsight, and only hasInsightOfType turns a failure into null instead of throwing.
 */
package com.peldedex.zentetro.data.remote

import com.peldedex.zentetro.domain.model.user.RecordingInsight
import io.github.aakira.napier.Napier
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import kotlinx.serialization.json.JsonObject
import java.util.concurrent.CancellationException

class RecordingInsightsApiImpl(
    supabaseClient: SupabaseClient
) : RecordingInsightsApi {
    /**
     * Table handle built once from the client and shared by every query below.
     */
    private val table = supabaseClient.postgrest["recording_insights"]

    override suspend fun insertInsight(insight: RecordingInsight) {
        table.upsert(insight) {
            // A row that already has the same user, recording, type and language is overwritten
            // rather than duplicated.
            onConflict = "user_id, local_recording_id, insight_type, target_language"
        }
    }

    override suspend fun updateInsight(insight: RecordingInsight) {
        // Changes only the content column; the other fields of the passed insight serve just to
        // pick the row.
        table.update({
            set("content", insight.content)
        }) {
            filter {
                // Throws a NullPointerException when the insight carries no user id, before any
                // request is sent.
                eq("user_id", insight.userId!!)
                eq("local_recording_id", insight.localRecordingId)
                eq("insight_type", insight.insightType)
                if (insight.targetLanguage != null) {
                    eq("target_language", insight.targetLanguage)
                } else {
                    // SQL equality never matches NULL, so the untranslated row must be selected
                    // with IS null rather than eq.
                    filter("target_language", FilterOperator.IS, "null")
                }
            }
        }
    }

    override suspend fun replaceUntranslatedInsight(
        userId: String,
        localRecordingId: Long,
        insightType: String,
        content: String,
        createdAtIso: String
    ) {
        // Hands replaceOrInsertOnce three actions: an update that returns how many untranslated
        // rows it changed, an upsert of a new untranslated row with the given content and
        // timestamp, and a check for whether such a row exists.
        replaceOrInsertOnce(
            { updateRows(content, createdAtIso, userId, localRecordingId, insightType).size },
            {
                table.upsert(
                    RecordingInsight(
                        userId = userId,
                        localRecordingId = localRecordingId,
                        insightType = insightType,
                        content = content,
                        createdAt = createdAtIso,
                        targetLanguage = null
                    )
                ) {
                    onConflict = "user_id, local_recording_id, insight_type, target_language"
                }
            },
            {
                table.select(Columns.ALL) {
                    filter {
                        eq("user_id", userId)
                        eq("local_recording_id", localRecordingId)
                        eq("insight_type", insightType)
                        filter("target_language", FilterOperator.IS, "null")
                    }
                    // Only existence matters, so one row is enough.
                    limit(1)
                }.decodeList<RecordingInsight>().isNotEmpty()
            }
        )
    }

    // Updates the untranslated row and returns the rows that were changed.
    private suspend fun updateRows(
        content: String,
        createdAtIso: String,
        userId: String,
        localRecordingId: Long,
        insightType: String
    ): List<RecordingInsight> {
        return table.update({
            set("content", content)
            set("created_at", createdAtIso)
        }) {
            // Asks Postgrest to return the updated rows; without it the response body is empty and
            // the caller would always see zero changed rows.
            select()
            filter {
                eq("user_id", userId)
                eq("local_recording_id", localRecordingId)
                eq("insight_type", insightType)
                filter("target_language", FilterOperator.IS, "null")
            }
        }.decodeList()
    }

    override suspend fun deleteTranslatedInsights(userId: String, localRecordingId: Long, insightType: String) {
        table.delete {
            filter {
                eq("user_id", userId)
                eq("local_recording_id", localRecordingId)
                eq("insight_type", insightType)
                // Keeps the untranslated row and any custom-language row; for example, with rows
                // null, "es" and "custom:x", only "es" is deleted.
                filterNot("target_language", FilterOperator.IS, "null")
                filterNot("target_language", FilterOperator.LIKE, "custom:%")
            }
        }
    }

    override suspend fun deleteInsight(
        userId: String,
        localRecordingId: Long,
        insightType: String,
        targetLanguage: String?
    ) {
        // Removes the row for exactly one language, or the untranslated row when targetLanguage is
        // null.
        table.delete {
            filter {
                eq("user_id", userId)
                eq("local_recording_id", localRecordingId)
                eq("insight_type", insightType)
                if (targetLanguage != null) {
                    eq("target_language", targetLanguage)
                } else {
                    filter("target_language", FilterOperator.IS, "null")
                }
            }
        }
    }

    override suspend fun getInsightsByRecordingId(userId: String, localRecordingId: Long): List<RecordingInsight> {
        // Returns rows of every type and language for the recording, or an empty list when none
        // match.
        return table.select(Columns.ALL) {
            filter {
                eq("user_id", userId)
                eq("local_recording_id", localRecordingId)
            }
        }.decodeList()
    }

    override suspend fun getInsightByTypeAndRecordingId(
        userId: String,
        localRecordingId: Long,
        insightType: String
    ): RecordingInsight? {
        return table.select(Columns.ALL) {
            filter {
                eq("user_id", userId)
                eq("local_recording_id", localRecordingId)
                eq("insight_type", insightType)
            }
            // With no language filter, any one of the matching rows may come back, original or
            // translated; the result is null when none exist.
            limit(1)
        }.decodeSingleOrNull()
    }

    override suspend fun getInsightByTypeAndRecordingIdAndLanguage(
        userId: String,
        localRecordingId: Long,
        insightType: String,
        targetLanguage: String?
    ): RecordingInsight? {
        return table.select(Columns.ALL) {
            filter {
                eq("user_id", userId)
                eq("local_recording_id", localRecordingId)
                eq("insight_type", insightType)
                if (targetLanguage != null) {
                    eq("target_language", targetLanguage)
                } else {
                    filter("target_language", FilterOperator.IS, "null")
                }
            }
            limit(1)
        }.decodeSingleOrNull()
    }

    /**
     * Null means the lookup failed, which is distinct from false, meaning the user has no insight
     * of that type.
     */
    override suspend fun hasInsightOfType(userId: String, insightType: String): Boolean? =
        try {
            // Fetches only the id column, decoded as raw JSON, since the test is just whether a
            // row is present.
            table.select(Columns.list("id")) {
                filter {
                    eq("user_id", userId)
                    eq("insight_type", insightType)
                }
                limit(1)
            }.decodeList<JsonObject>().isNotEmpty()
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation is not reported as a failed lookup.
            throw e
        } catch (e: Exception) {
            Napier.w("hasInsightOfType($insightType) failed: ${e.message}")
            null
        }

    override suspend fun getSummariesForRecordings(userId: String, ids: List<Long>): List<RecordingInsight> {
        // An empty id list returns without sending a request, so no empty IN filter is built.
        if (ids.isEmpty()) return emptyList()
        return table.select(Columns.ALL) {
            filter {
                eq("user_id", userId)
                eq("insight_type", "summary")
                isIn("local_recording_id", ids)
                // Translated summaries are excluded; only rows with no target language are
                // returned.
                filter("target_language", FilterOperator.IS, "null")
            }
        }.decodeList()
    }
}

/*
 * Wraps the favourite_insight_types Postgrest table to list, add and remove one user's favourite
 * insight types. Reads and deletes are filtered by user_id. Adding a pair that already exists
 * returns the stored row instead of failing.
 */
package com.peldedex.zentetro.data.remote

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.exception.PostgrestRestException
import io.github.jan.supabase.postgrest.query.Columns

class FavouriteInsightsApiImpl(supabaseClient: SupabaseClient) : FavouriteInsightsApi {

    /**
     * The table handle is resolved once at construction and shared by all three methods.
     */
    private val table = supabaseClient.postgrest["favourite_insight_types"]

    override suspend fun fetchAll(userId: String): List<FavouriteInsightRemote> {
        return table.select(Columns.ALL) {
            filter { eq("user_id", userId) }
        }.decodeList()
    }

    override suspend fun insert(userId: String, insightType: String): FavouriteInsightRemote {
        // A unique violation (23505) on an existing (user_id, insight_type) row
        // is treated as success: the existing row is fetched and returned.
        return try {
            // select() asks Postgrest to return the inserted row, so decodeSingle builds the
            // result without a second query.
            table.insert(
                listOf(FavouriteInsightRemote(userId = userId, insightType = insightType))
            ) { select() }.decodeSingle()
        } catch (e: PostgrestRestException) {
            // Any other Postgrest error code is rethrown unchanged.
            if (e.code != UNIQUE_VIOLATION) throw e
            table.select(Columns.ALL) {
                filter {
                    eq("user_id", userId)
                    eq("insight_type", insightType)
                }
                // The limit keeps decodeSingle to at most one row.
                limit(count = 1)
            }.decodeSingle()
        }
    }

    override suspend fun delete(userId: String, insightType: String) {
        table.delete {
            filter {
                eq("user_id", userId)
                eq("insight_type", insightType)
            }
        }
    }

    private companion object {
        /**
         * PostgreSQL's SQLSTATE code for unique_violation, compared as a string against the
         * exception's code.
         */
        const val UNIQUE_VIOLATION = "23505"
    }
}

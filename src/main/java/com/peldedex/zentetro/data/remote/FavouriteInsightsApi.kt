package com.peldedex.zentetro.data.remote

/** The user's favourite insight types on the server. */
interface FavouriteInsightsApi {
    suspend fun fetchAll(userId: String): List<FavouriteInsightRemote>

    /** Returns the stored row, also when the pair was already a favourite. */
    suspend fun insert(userId: String, insightType: String): FavouriteInsightRemote

    /**
     * Removes by the user and insight type pair, not by row id.
     */
    suspend fun delete(userId: String, insightType: String)
}

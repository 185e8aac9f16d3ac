/*
 * Declares favourite insight types: a Flow of the current list, a membership check, add and remove
 * by InsightType, and a sync, none returning Result.
 */
package com.peldedex.zentetro.domain.repository.local.insight

import com.peldedex.zentetro.domain.model.InsightType
import kotlinx.coroutines.flow.Flow

interface FavouriteInsightRepository {
    fun getFavouritesFlow(): Flow<List<InsightType>>
    suspend fun isFavourite(insightType: InsightType): Boolean
    suspend fun addFavourite(insightType: InsightType)
    suspend fun removeFavourite(insightType: InsightType)
    suspend fun syncFavourites()
}

/*
 * Declares a preference string and two flags whose setters take no argument, so they can only
 * raise a flag, never clear it.
 */
package com.peldedex.zentetro.domain.repository.local.insight

interface FavouriteInsightPrefs {
    suspend fun getUserAppPreference(): String
    suspend fun isMeddicSwapDone(): Boolean
    suspend fun setMeddicSwapDone()
    suspend fun isFavouritesSeeded(): Boolean
    suspend fun setFavouritesSeeded()
}

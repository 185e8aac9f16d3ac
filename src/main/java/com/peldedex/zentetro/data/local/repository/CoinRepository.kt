/*
 * Keeps the coin balance in user preferences, exposing it as a flow and applying additions and
 * removals to it.
 */
package com.peldedex.zentetro.data.local.repository

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

class CoinRepository internal constructor(
    private val preferences: UserPreferencesRepository,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
) {

    fun coins(): Flow<Int> = preferences.coins()

    suspend fun useCoins(remove: Int = 0, add: Int = 0) =
        withContext(defaultDispatcher) {
            // Takes only the current stored balance, then writes the adjusted value back.
            val tokens = preferences.coins().first()
            val newCoins = tokens + add - remove
            // The balance never goes below zero: 3 coins with remove = 5 becomes 0 rather than -2.
            preferences.setCoins(if (newCoins < 0) 0 else newCoins)
        }
}

package com.peldedex.zentetro.presentation.ui.features.outlook

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * Supplies the signed-in user and their organization; current may do IO, while isAuthenticated
 * only checks local state.
 */
interface SessionProvider {
    suspend fun current(): UserSession?

    /** Whether an access token exists locally right now. Sync, no IO. */
    fun isAuthenticated(): Boolean

    /**
     * Emits whenever the local auth status flips between authenticated and not.
     * Default returns an empty flow.
     */
    val authenticatedChanges: Flow<Boolean> get() = emptyFlow()
}

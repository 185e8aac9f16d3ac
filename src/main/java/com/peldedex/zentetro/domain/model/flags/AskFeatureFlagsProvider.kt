/*
 * Supplies Ask flags; unless overridden, observe() calls current() once per collector, emits that
 * snapshot, then completes.
 */
package com.peldedex.zentetro.domain.model.flags

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

interface AskFeatureFlagsProvider {
    suspend fun current(): AskFeatureFlags
    fun observe(): Flow<AskFeatureFlags> = flow { emit(current()) }
}

/*
 * Supplies note flags; unless overridden, observe() emits one current() value per collector and
 * reports no later changes.
 */
package com.peldedex.zentetro.domain.model.flags

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

interface NoteFeatureFlagsProvider {
    suspend fun current(): NoteFeatureFlags
    fun observe(): Flow<NoteFeatureFlags> = flow { emit(current()) }
}

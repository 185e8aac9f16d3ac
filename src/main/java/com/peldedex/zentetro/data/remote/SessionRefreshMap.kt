package com.peldedex.zentetro.data.remote

import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Maps every session status to `Unit`.
 */
        internal fun Flow<SessionStatus>.mapToUnit(): Flow<Unit> = map { _ ->
    Unit
}

package com.peldedex.zentetro.data.remote

import io.github.jan.supabase.auth.status.SessionSource
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter

/**
 * Keeps only authenticated statuses whose source is [SessionSource.Refresh] and
 * whose refreshed session belongs to the same user as the old session.
 *
 * @see SessionStatus
 */
        internal fun Flow<SessionStatus>.filterSameUserRefresh(): Flow<SessionStatus> =
    filter { status ->
        val source = (status as? SessionStatus.Authenticated)?.source
        // If both user ids are null they compare equal, so a refresh with no user on either
        // session passes.
        status is SessionStatus.Authenticated &&
                source is SessionSource.Refresh &&
                source.oldSession.user?.id == status.session.user?.id
    }

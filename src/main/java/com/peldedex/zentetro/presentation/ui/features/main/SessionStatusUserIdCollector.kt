package com.peldedex.zentetro.presentation.ui.features.main

import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.FlowCollector

/**
 * Projects [SessionStatus] onto the signed-in user id, or "" when signed out. Other states,
 * and an authenticated session without a user, emit nothing.
 */
class SessionStatusUserIdCollector(
    private val collector: FlowCollector<String>,
) : FlowCollector<SessionStatus> {
    /**
     * Loading and refresh-failure states map to null and are dropped, so downstream sees only
     * sign-in ids and the "" sign-out marker.
     */
    override suspend fun emit(value: SessionStatus) {
        val uid = when (value) {
            is SessionStatus.Authenticated -> value.session.user?.id
            is SessionStatus.NotAuthenticated -> ""
            else -> null
        }
        // An authenticated session whose user is null also yields null here and emits nothing.
        if (uid != null) collector.emit(uid)
    }
}

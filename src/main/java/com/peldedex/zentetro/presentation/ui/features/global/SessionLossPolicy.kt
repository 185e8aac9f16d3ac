package com.peldedex.zentetro.presentation.ui.features.global

import io.github.jan.supabase.auth.status.SessionStatus

/**
 * Pure policy for deciding whether a [SessionStatus.NotAuthenticated] signal should bounce the user
 * back to the login screen.
 *
 * A session lost while [com.peldedex.zentetro.domain.UserSession.signOutRequested] is still clear was not
 * ended by the user and sends them to login; a sign-out the user requested does not.
 */
object SessionLossPolicy {
    /**
     * Whether a [status] transition should navigate to the login screen.
     *
     * A non-[SessionStatus.NotAuthenticated] status never triggers navigation; a
     * [SessionStatus.NotAuthenticated] one only when [signOutRequested] is false.
     */
    fun shouldPromptLogin(
        status: SessionStatus,
        signOutRequested: Boolean,
    ): Boolean {
        // Any other status, including Authenticated or RefreshFailure, never triggers navigation.
        if (status !is SessionStatus.NotAuthenticated) return false
        // Depends only on the flag, so callers must set it before signing out for the sign-out to
        // count as user-initiated.
        return !signOutRequested
    }
}

@file:JvmName("SharedNoteLinkViewModelKt")

package com.peldedex.zentetro.presentation.ui.features.sharedwithme

import io.github.jan.supabase.auth.status.SessionStatus

/**
 * Derive a [LinkSession] from a raw [SessionStatus]. An authenticated session
 * without an e-mail counts as signed out; `RefreshFailure` counts as signed in.
 */
internal fun linkSessionOf(status: SessionStatus): LinkSession = when (status) {
    is SessionStatus.Authenticated -> {
        // A null user or a blank e-mail both lead to SIGNED_OUT here.
        val email = status.session.user?.email
        if (email.isNullOrBlank()) LinkSession.SIGNED_OUT else LinkSession.SIGNED_IN
    }
    is SessionStatus.NotAuthenticated -> LinkSession.SIGNED_OUT
    is SessionStatus.RefreshFailure -> LinkSession.SIGNED_IN
    else -> LinkSession.UNKNOWN
}

/*
 * Keeps the home view model's recordings pipeline in step with the signed-in user. A new
 * authenticated user id cancels the summary backfill, is recorded and saved, and triggers a
 * recordings reload; signing out after a known user clears the id and stops both the backfill and
 * the recordings list.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.analytics.posthog.ProductInsights
import com.peldedex.zentetro.domain.UserSession

import io.github.aakira.napier.Napier
import io.github.jan.supabase.auth.status.SessionStatus

import kotlinx.coroutines.flow.FlowCollector

/**
 * Reacts to session changes (sign-in / sign-out) so the recordings pipeline
 * is restarted for a newly-authenticated user and stopped on sign-out.
 */
internal class HomeViewModelObserveUserSessionClosure1x1(
    private val viewModel: HomeViewModel,
) : FlowCollector<SessionStatus> {
    override suspend fun emit(value: SessionStatus) {
        if (value is SessionStatus.Authenticated) {
            val user = value.session.user ?: return
            val uid = user.id ?: return
            // The shared user id is set on every authenticated emission, even when it matches the
            // current one.
            UserSession.userId = uid
            // Comparing with sessionUserId makes repeated emissions for the same user skip the
            // restart.
            if (uid != viewModel.sessionUserId) {
                viewModel.cancelSummaryBackfill()
                viewModel.sessionUserId = uid
                ProductInsights.identify(uid)
                viewModel.settingsRepository.saveUserId(uid)
                viewModel.getRecordingList()
            }
        } else if (value is SessionStatus.NotAuthenticated && viewModel.sessionUserId != null) {
            // A sign-out seen before any user was recorded does nothing.
            Napier.d("Signed out: stopping recordings pipeline")
            viewModel.sessionUserId = null
            viewModel.cancelSummaryBackfill()
            viewModel.stopRecordingList()
        }
    }
}

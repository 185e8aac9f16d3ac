/*
 * Reacts to auth session status changes by syncing the shared UserSession.userId and the profile
 * fields in the settings state. An authenticated session sets the id, saves it through the
 * settings repository and fills avatar, email and display name; a sign-out clears them.
 * Initializing, refresh failures and an unauthenticated status that is not a sign-out only log.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

import com.peldedex.zentetro.domain.UserSession
import io.github.aakira.napier.Napier
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.FlowCollector

internal class SettingsViewModelObserveAuthStateClosure1x1(private val viewModel: SettingsViewModel) : FlowCollector<SessionStatus> {
    override suspend fun emit(value: SessionStatus) {
        when (value) {
            is SessionStatus.Authenticated -> {
                Napier.d("Received new authenticated session.")
                Napier.d("UserInfo: ${value.session.user}")
                
                val userInfo = value.session.user
                // userId becomes null when the session has no user, and saveUserId is then
                // skipped.
                UserSession.userId = userInfo?.id
                UserSession.userId?.let { userId ->
                    viewModel.settingsRepository.saveUserId(userId)
                }
                // Metadata values are turned into text with toString, which keeps the quotes of a
                // JSON string, so trim('"') strips them, turning "pic.png" with quotes into
                // pic.png.
                val profilePicture = value.session.user?.userMetadata?.get("avatar_url")?.toString()?.trim('"')
                val email = userInfo?.email
                // A missing display_name yields "-", the same placeholder the sign-out branch
                // writes.
                val displayName = userInfo?.userMetadata?.get("display_name")?.toString()?.trim('"') ?: "-" // Get display_name from metadata
                
                viewModel.setState {
                    copy(userAvatarUrl = profilePicture, userEmail = email, userDisplayName = displayName)
                }
            }
            SessionStatus.Initializing -> Napier.d("Initializing")
            is SessionStatus.RefreshFailure -> Napier.d("Refresh failure ${value.cause}")
            is SessionStatus.NotAuthenticated -> {
                if (value.isSignOut) {
                    Napier.d("User signed out")
                    // Profile image, email, displayName and UserSession.userId are cleared on
                    // sign-out.
                    UserSession.userId = null
                    viewModel.setState { copy(userAvatarUrl = null, userEmail = null, userDisplayName = "-") }
                } else {
                    Napier.d("User not signed in")
                }
            }
        }
    }
}

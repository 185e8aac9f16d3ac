/*
 * Turns Supabase auth session status changes into GlobalViewModel state and the shared UserSession
 * object. An authenticated session refreshes identity-provider data, records the user id, clears
 * the sign-out flag and exposes email presence and avatar URL. A lost session clears that state,
 * and SessionLossPolicy decides whether a login navigation effect is also sent. Refresh failures
 * and initialization are only logged.
 */
package com.peldedex.zentetro.presentation.ui.features.global

import com.peldedex.zentetro.domain.UserSession
import io.github.aakira.napier.Napier
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.flow.FlowCollector

internal class CheckAuthStateCollector(
    private val viewModel: GlobalViewModel
) : FlowCollector<SessionStatus> {
    override suspend fun emit(value: SessionStatus) {
        when (value) {
            is SessionStatus.Authenticated -> {
                Napier.d("Received new authenticated session.")
                Napier.d("UserInfo: ${value.session.user}")
                // Provider data is updated only when the session carries a user, but the userId
                // below is still assigned and becomes null without one.
                value.session.user?.let { authUser ->
                    viewModel.updateUserDataFromIdentityProviders(authUser)
                }
                UserSession.userId = value.session.user?.id
                // Cleared so that a later NotAuthenticated the user did not request counts as a
                // lost session.
                UserSession.signOutRequested = false
                // A JSON string value prints with surrounding quotes, so trimming them leaves the
                // bare URL text.
                val avatarUrl = value.session.user?.userMetadata?.get("avatar_url")?.toString()?.trim('"')
                viewModel.setState {
                    copy(
                        userEnteredEmail = !value.session.user?.email.isNullOrEmpty(),
                        userAvatarUrl = avatarUrl,
                    )
                }
            }

            is SessionStatus.NotAuthenticated -> {
                if (SessionLossPolicy.shouldPromptLogin(
                        status = value,
                        signOutRequested = UserSession.signOutRequested
                    )
                ) {
                    Napier.w(
                        "Session lost (isSignOut=${value.isSignOut}) without a user sign-out; sending to login"
                    )
                    UserSession.userId = null
                    viewModel.setState {
                        copy(
                            userEnteredEmail = false,
                            userAvatarUrl = null,
                        )
                    }
                    // Only this branch navigates, and a requested sign-out just clears the state
                    // below.
                    viewModel.setEffect { GlobalContract.Effect.NavigateToLogin }
                } else {
                    Napier.d("User signed out")
                    viewModel.setState {
                        copy(
                            userEnteredEmail = false,
                            userAvatarUrl = null,
                        )
                    }
                }
            }

            is SessionStatus.RefreshFailure -> Napier.d("Refresh failure ${value.cause}")
            SessionStatus.Initializing -> Napier.d("Initializing")
        }
    }
}

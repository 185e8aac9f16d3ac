package com.peldedex.zentetro.presentation.ui.features.onboarding

import com.peldedex.zentetro.domain.model.ErrorDialogContent
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState
import org.jetbrains.compose.resources.StringResource

interface RegisterContract {

    /**
     * Where the sign-in screen was opened from; the screen uses it to decide where to go once the
     * user is signed in.
     */
    enum class EntryPoint {
        /**
         * Onboarding and Account restart on the main screen after sign-in; the other three pop
         * back to the caller.
         */
        Onboarding,
        Account,
        Settings,
        Transcript,
        RecordingCard
    }

    /** The browser sign-in ways offered on desktop. */
    enum class OAuthProvider {
        Google,
        Apple,
        Microsoft,
        Facebook
    }

    /**
     * The email step comes first; once a code has been sent, [isCodeSent] switches the screen to
     * the code dialog for the same email.
     */
    data class State(
        val email: String = "",
        val isCodeSent: Boolean = false,
        val isLoading: Boolean = false,
        val emailError: StringResource? = null,
        val codeError: StringResource? = null,
        val error: ErrorDialogContent? = null
    ) : UiState

    /**
     * Sent by the sign-in screen and the code dialog.
     */
    sealed interface Event : UiEvent {
        data class EmailChanged(val email: String) : Event
        data object SendCode : Event
        data class VerifyCode(val code: String) : Event
        data object ResendCode : Event
        data object DismissCode : Event
        data class SignInWithOAuth(val provider: OAuthProvider) : Event
        data object ContinueAsGuest : Event
        data object ClearError : Event
    }

    /**
     * SignedIn is the only effect. It is sent once a session exists and saving the name has been
     * tried.
     */
    sealed interface Effect : UiEffect {
        data object SignedIn : Effect
    }
}

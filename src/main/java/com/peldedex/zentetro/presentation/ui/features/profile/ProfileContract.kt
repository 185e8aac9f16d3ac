/*
 * Defines the Profile screen's state, the user events it accepts and the one-shot effects it
 * emits. State keeps each field as both a saved and an edited copy, and its derived flags compare
 * the two to decide whether Save is allowed.
 */
package com.peldedex.zentetro.presentation.ui.features.profile

import com.peldedex.zentetro.domain.model.ErrorDialogContent
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState
import com.peldedex.zentetro.presentation.ui.features.onboarding.OnboardingContract
import unnamed.UserAppPreference

/**
 * MVI contract for the Profile screen — profile + onboarding
 * persona/use-cases/pain-points together, with per-field dirty tracking
 * and a single Save.
 *
 * An email change is confirmed with a one-time code: [Effect.EmailCodeSent]
 * signals the code was sent, [Event.VerifyEmailOtp] submits it.
 */
interface ProfileContract {

    /** The onboarding answers being edited (name/email tracked separately). */
    data class Answers(
        val persona: OnboardingContract.UserPersona? = null,
        val personaOther: String = "",
        val useCase: OnboardingContract.UseCase? = null,
        val useCaseOther: String = "",
        val painPoint: OnboardingContract.PainPoint? = null,
        val painPointOther: String = "",
    )

    /**
     * Saved and edited values sit side by side, so clearing an edit back to the saved text turns
     * the change flags off without extra bookkeeping.
     */
    data class State(
        val isLoading: Boolean = true,
        val isSaving: Boolean = false,
        val avatarUrl: String? = null,
        val savedName: String = "",
        val savedEmail: String = "",
        val name: String = "",
        val email: String = "",
        val isEmailValid: Boolean = true,
        val canEditEmail: Boolean = true,
        val savedAnswers: Answers = Answers(),
        val answers: Answers = Answers(),
        /** Last stored preference. */
        val storedPreference: UserAppPreference = UserAppPreference(),
        val showOtpDialog: Boolean = false,
        val error: ErrorDialogContent? = null,
    ) : UiState {
        /**
         * Trimmed comparison means saved "Ann" and edited "Ann " count as unchanged.
         */
        val nameChanged: Boolean get() = name.trim() != savedName.trim()
        /**
         * When canEditEmail is false, any typed email is ignored for change detection and
         * validity.
         */
        val emailChanged: Boolean get() = canEditEmail && email.trim() != savedEmail.trim()
        /**
         * Both copies pass through ProfileRules.normalise before comparing, so only differences
         * that survive normalisation count as edits.
         */
        val answersChanged: Boolean
            get() = ProfileRules.normalise(answers) != ProfileRules.normalise(savedAnswers)
        /**
         * Email validity matters only when the email changed: with an invalid email equal to the
         * saved one and a changed name, Save is enabled. With a changed but invalid email, it
         * stays disabled.
         */
        val canSave: Boolean
            get() = !isLoading && !isSaving &&
                (nameChanged || emailChanged || answersChanged) &&
                (!emailChanged || isEmailValid)
    }

    sealed interface Event : UiEvent {
        data class NameChanged(val name: String) : Event
        data class EmailChanged(val email: String) : Event
        data class PersonaSelected(val persona: OnboardingContract.UserPersona) : Event
        data class PersonaOtherChanged(val text: String) : Event
        data class UseCaseSelected(val useCase: OnboardingContract.UseCase) : Event
        data class UseCaseOtherChanged(val text: String) : Event
        data class PainPointSelected(val painPoint: OnboardingContract.PainPoint) : Event
        data class PainPointOtherChanged(val text: String) : Event
        data object Save : Event
        /**
         * The email is sent alongside the code, so the verification names the address the code is
         * for.
         */
        data class VerifyEmailOtp(val email: String, val otp: String) : Event
        data object DismissOtp : Event
        data object ClearError : Event
    }

    /**
     * Effects are one-off signals, unlike State, which describes what the screen shows.
     */
    sealed interface Effect : UiEffect {
        data object Saved : Effect
        data object SaveFailed : Effect
        data object EmailCodeSent : Effect
    }
}

/*
 * Defines the onboarding screen's MVI contract: the ordered steps and answer choices, one
 * immutable State snapshot, the Event inputs and the Effect outputs. State, Event and Effect
 * implement UiState, UiEvent and UiEffect, so they fit the shared mvi types.
 */
package com.peldedex.zentetro.presentation.ui.features.onboarding

import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

interface OnboardingContract {

    /**
     * Eleven steps in declaration order; State begins at WELCOME, the first constant.
     */
    enum class OnboardingStep {
        WELCOME,
        PERSONA,
        USE_CASE,
        PAIN_POINT,
        SOLUTION,
        AI_PREFERENCE,
        PRIVACY_CAPTURE,
        MULTILINGUAL,
        LANGUAGE,
        SETUP,
        SUMMARY
    }

    enum class UserPersona {
        SALES,
        FINANCE_LEGAL_CONSULTING,
        STUDENT_LEARNER,
        IT_SPECIALIST,
        COACH_TUTOR,
        BUSINESS_EXECUTIVE,
        HEALTHCARE_PROFESSIONAL,
        OTHER
    }

    enum class UseCase {
        LECTURES,
        MEETINGS,
        JOURNAL,
        GENERAL,
        OTHER
    }

    enum class PainPoint {
        NEED_SUMMARIES,
        MISS_KEY_POINTS,
        CANT_FIND,
        DONT_REVIEW,
        OTHER
    }

    enum class AiPreference {
        YES,
        NO,
        NOT_SURE
    }

    /**
     * The defaults describe a fresh start: the WELCOME step, the four answer fields null until the
     * user picks one, auto-delete on, an empty language code, the dialog hidden and nothing
     * loading.
     */
    data class State(
        val currentStep: OnboardingStep = OnboardingStep.WELCOME,
        val selectedPersona: UserPersona? = null,
        val selectedUseCase: UseCase? = null,
        val selectedPainPoint: PainPoint? = null,
        val selectedAiPreference: AiPreference? = null,
        val isAutoDeleteEnabled: Boolean = true,
        val selectedLanguageCode: String = "",
        val showLanguageDialog: Boolean = false,
        val isLoading: Boolean = false
    ) : UiState

    /**
     * Being sealed, Event can be matched by an exhaustive when without an else branch.
     */
    sealed interface Event : UiEvent {
        data object NextStep : Event
        data object PreviousStep : Event
        data class SelectPersona(val persona: UserPersona) : Event
        data class SelectUseCase(val useCase: UseCase) : Event
        data class SelectPainPoint(val painPoint: PainPoint) : Event
        data class SelectAiPreference(val preference: AiPreference) : Event
        data class ToggleAutoDelete(val enabled: Boolean) : Event
        data class SelectLanguage(val languageCode: String) : Event
        data object ShowLanguageDialog : Event
        data object DismissLanguageDialog : Event
        data object NavigateToRegister : Event
    }

    sealed interface Effect : UiEffect {
        /**
         * This is a different type from Event.NavigateToRegister despite the same name, so refer
         * to each through its parent interface.
         */
        data object NavigateToRegister : Effect
        data object NavigateToHome : Effect
    }
}

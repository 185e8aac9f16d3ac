package com.peldedex.zentetro.presentation.ui.features.onboarding

import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.domain.repository.local.insight.FavouriteInsightRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.usecase.features.main.GetAppRemoteConfigUseCase
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import io.github.aakira.napier.Napier
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import unnamed.UserAppPreference

/**
 * Walks the user through the onboarding questions. Picking an answer moves on by itself; the
 * answers are stored locally as a [UserAppPreference] when the user goes on to sign in, so they
 * reach the server with the account.
 */
class OnboardingViewModel(
    private val analyticsHelper: UnifiedAnalyticsHelper,
    private val settingsRepository: SettingsRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val getAppRemoteConfigUseCase: GetAppRemoteConfigUseCase,
    private val favouriteInsightRepository: FavouriteInsightRepository,
) : BaseViewModel<OnboardingContract.Event, OnboardingContract.State, OnboardingContract.Effect>() {

    init {
        // Fetched now so the paywall flags are cached by the time the user has signed in.
        screenModelScope.launch {
            // A failure is only logged, and onboarding carries on without the config.
            getAppRemoteConfigUseCase(Unit).onFailure {
                Napier.e("Onboarding: couldn't fetch the remote config: $it")
            }
        }
    }

    override fun createInitialState(): OnboardingContract.State = OnboardingContract.State()

    override fun handleEvent(event: OnboardingContract.Event) {
        when (event) {
            OnboardingContract.Event.NextStep -> moveBy(1)
            OnboardingContract.Event.PreviousStep -> moveBy(-1)
            is OnboardingContract.Event.SelectPersona -> {
                // Picking a persona stores it and moves on in one event; the three answers below
                // work the same way.
                setState { copy(selectedPersona = event.persona) }
                moveBy(1)
            }

            is OnboardingContract.Event.SelectUseCase -> {
                setState { copy(selectedUseCase = event.useCase) }
                moveBy(1)
            }

            is OnboardingContract.Event.SelectPainPoint -> {
                setState { copy(selectedPainPoint = event.painPoint) }
                moveBy(1)
            }

            is OnboardingContract.Event.SelectAiPreference -> {
                setState { copy(selectedAiPreference = event.preference) }
                moveBy(1)
            }

            is OnboardingContract.Event.ToggleAutoDelete ->
                setState { copy(isAutoDeleteEnabled = event.enabled) }

            is OnboardingContract.Event.SelectLanguage ->
                setState { copy(selectedLanguageCode = event.languageCode, showLanguageDialog = false) }

            OnboardingContract.Event.ShowLanguageDialog -> setState { copy(showLanguageDialog = true) }
            OnboardingContract.Event.DismissLanguageDialog -> setState { copy(showLanguageDialog = false) }
            OnboardingContract.Event.NavigateToRegister -> navigateToRegister()
        }
    }

    /** Steps go in the order of [OnboardingContract.OnboardingStep]; the ends are kept. */
    private fun moveBy(offset: Int) {
        val steps = OnboardingContract.OnboardingStep.entries
        setState {
            // Clamped, so NextStep on the last step or PreviousStep on the first leaves the step
            // as it is. For example, ordinal 0 with offset -1 stays 0.
            val index = (currentStep.ordinal + offset).coerceIn(0, steps.lastIndex)
            copy(currentStep = steps[index])
        }
    }

    /**
     * From the first step the user already has an account, so nothing is asked or saved; after
     * the summary the answers are saved first.
     */
    private fun navigateToRegister() {
        if (currentState.currentStep == OnboardingContract.OnboardingStep.WELCOME) {
            analyticsHelper.logOnboardingSkip()
            setEffect { OnboardingContract.Effect.NavigateToRegister }
            return
        }
        // A second tap while saving is ignored, so the answers are saved once and navigation fires
        // once.
        if (currentState.isLoading) return
        screenModelScope.launch {
            setState { copy(isLoading = true) }
            try {
                saveAnswers(currentState)
            } catch (e: Exception) {
                // The answers only tailor the app, so a failed save must not keep the user from
                // signing in.
                Napier.e("Onboarding: couldn't save the answers: $e")
            } finally {
                setState { copy(isLoading = false) }
            }
            // Placed after the try, so it runs whether the save succeeded or failed.
            analyticsHelper.logOnboardingComplete()
            setEffect { OnboardingContract.Effect.NavigateToRegister }
        }
    }

    private suspend fun saveAnswers(state: OnboardingContract.State) {
        // An unanswered question is stored as an empty string, not null.
        val preference = UserAppPreference(
            useCase = state.selectedUseCase?.name.orEmpty(),
            painPoint = state.selectedPainPoint?.name.orEmpty(),
            aiPreference = state.selectedAiPreference?.name.orEmpty(),
            language = state.selectedLanguageCode,
            persona = state.selectedPersona?.name.orEmpty(),
        )
        // These calls run in order, and the first one that throws skips the rest, including the
        // default language and the favourite sync.
        userPreferencesRepository.saveUserAppPreference(Json.encodeToString(UserAppPreference.serializer(), preference))
        userPreferencesRepository.setAutoDeleteRecording(state.isAutoDeleteEnabled)
        // The user has answered the auto-delete question here, so the main screen doesn't ask
        // again.
        userPreferencesRepository.setAutoDeletePromptShown()
        settingsRepository.saveDefaultLanguage(state.selectedLanguageCode)
        // With no account yet this seeds the favourite insights for the chosen use case.
        favouriteInsightRepository.syncFavourites()
    }
}

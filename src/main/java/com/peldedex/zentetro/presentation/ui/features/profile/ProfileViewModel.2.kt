/*
 * Runs the profile screen's state. From init it loads the signed-in user's email, display name and
 * avatar, plus the stored answers, and keeps copies as the saved baseline. UI events edit the
 * draft fields, check the email and trim free-text answers. Save passes a snapshot of the state to
 * a separately launched block, and the OTP event confirms an email change. A failed account call
 * becomes an error dialog in state, and a successful verification emits the Saved effect.
 */
package com.peldedex.zentetro.presentation.ui.features.profile

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.domain.model.ErrorDialogContent
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.repository.local.profile.UserProfileRepository
import com.peldedex.zentetro.domain.usecase.features.onboarding.SaveUsernameUseCase
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.onboarding.AuthErrorDialogContentHandler
import io.github.aakira.napier.Napier
import io.github.jan.supabase.auth.exception.AuthRestException
import io.github.jan.supabase.compose.auth.ui.FormValidator
import kotlinx.coroutines.launch
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.error_generic_message
import zentetro.composeapp.generated.resources.error_title

class ProfileViewModel(
    internal val accountRepository: AccountRepository,
    internal val profileRepository: UserProfileRepository,
    internal val saveUsernameUseCase: SaveUsernameUseCase,
    internal val analyticsHelper: AnalyticsHelper
) : BaseViewModel<ProfileContract.Event, ProfileContract.State, ProfileContract.Effect>(),
    AuthErrorDialogContentHandler {

    init {
        // Loading starts as soon as the view model is built, so the first emitted state comes from
        // createInitialState and load replaces it when its coroutine finishes.
        load()
    }

    override fun createInitialState(): ProfileContract.State = ProfileContract.State()

    override fun handleEvent(event: ProfileContract.Event) {
        // Each "other" free-text answer is cut to its first 120 characters, so pasting 200
        // characters keeps only 120.
        when (event) {
            is ProfileContract.Event.NameChanged -> setState { copy(name = event.name) }
            is ProfileContract.Event.EmailChanged -> setState {
                copy(email = event.email, isEmailValid = FormValidator.EMAIL.validate(event.email.trim()))
            }
            is ProfileContract.Event.PersonaSelected -> updateAnswers { copy(persona = event.persona) }
            is ProfileContract.Event.PersonaOtherChanged -> updateAnswers { copy(personaOther = event.text.take(120)) }
            is ProfileContract.Event.UseCaseSelected -> updateAnswers { copy(useCase = event.useCase) }
            is ProfileContract.Event.UseCaseOtherChanged -> updateAnswers { copy(useCaseOther = event.text.take(120)) }
            is ProfileContract.Event.PainPointSelected -> updateAnswers { copy(painPoint = event.painPoint) }
            is ProfileContract.Event.PainPointOtherChanged -> updateAnswers { copy(painPointOther = event.text.take(120)) }
            ProfileContract.Event.Save -> save()
            is ProfileContract.Event.VerifyEmailOtp -> verifyEmail(event.email, event.otp)
            ProfileContract.Event.DismissOtp -> setState { copy(showOtpDialog = false) }
            ProfileContract.Event.ClearError -> setState { copy(error = null) }
        }
    }

    /**
     * Applies a copy-based change to the nested answers, so each answer event replaces one field
     * and leaves the rest untouched.
     */
    private fun updateAnswers(change: ProfileContract.Answers.() -> ProfileContract.Answers) {
        setState { copy(answers = answers.change()) }
    }

    private fun load() {
        screenModelScope.launch {
            // A failed lookup is logged and treated as no user, so name and email become empty
            // strings, avatarUrl becomes null, and loading still completes.
            val user = runCatching { accountRepository.getCurrentUserInfo() }
                .onFailure { Napier.e("Profile: couldn't load the user: ${it.message}") }
                .getOrNull()
            val email = user?.email.orEmpty()
            // Metadata values are JSON primitives whose text keeps the surrounding quotes
            val name = user?.userMetadata?.get("display_name")?.toString()?.trim('"').orEmpty()
            val avatarUrl = user?.userMetadata?.get("avatar_url")?.toString()?.trim('"')
            // The raw stored value is kept as storedPreference next to the answers converted by
            // ProfileRules.
            val stored = profileRepository.getAnswers()
            val answers = ProfileRules.fromStored(stored)
            // The saved fields start equal to the loaded values and act as the baseline for edits.
            // A blank email counts as valid, so an account without one is not flagged.
            setState {
                copy(
                    isLoading = false,
                    avatarUrl = avatarUrl,
                    name = name,
                    email = email,
                    savedName = name,
                    savedEmail = email,
                    isEmailValid = email.isBlank() || FormValidator.EMAIL.validate(email),
                    answers = answers,
                    savedAnswers = answers,
                    storedPreference = stored
                )
            }
        }
    }

    private fun save() {
        val s = currentState
        // Save is silently ignored when canSave is false.
        if (!s.canSave) return
        setState { copy(isSaving = true) }

        // The block gets the state captured before isSaving was set, so edits made after tapping
        // Save don't change what it works with.
        screenModelScope.launch(block = ProfileViewModelSaveClosure2(s, this))
    }

    private fun verifyEmail(email: String, otp: String) {
        screenModelScope.launch {
            setState { copy(isSaving = true) }
            try {
                accountRepository.verifyChangeEmailOTP(email, otp)
                // Both the draft and the saved email become the verified address, so no pending
                // change remains and the OTP dialog closes.
                setState { copy(savedEmail = email, email = email, showOtpDialog = false) }
                setEffect { ProfileContract.Effect.Saved }
            } catch (error: Exception) {
                Napier.e("Profile: couldn't verify the email code: $error")
                handleAuthError(error)
            } finally {
                // Runs on success and on failure, so isSaving is always cleared.
                setState { copy(isSaving = false) }
            }
        }
    }

    /**
     * An AuthRestException is mapped by its errorCode, and any other exception gets the generic
     * title and message. Because the function is internal, code elsewhere in the module can call
     * it.
     */
    internal fun handleAuthError(e: Exception) {
        setState {
            copy(
                error = if (e is AuthRestException) this@ProfileViewModel.getAuthErrorDialogContent(e.errorCode)
                else ErrorDialogContent(Res.string.error_title, Res.string.error_generic_message)
            )
        }
    }
}

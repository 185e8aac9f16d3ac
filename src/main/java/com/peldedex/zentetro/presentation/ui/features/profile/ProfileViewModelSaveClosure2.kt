/*
 * Runs as a suspend function over a CoroutineScope and works from the state snapshot it was built
 * with, not the live state. Answers are written first, and a failure there skips the name and
 * e-mail step entirely. Results are written back through setState, and a final when picks the
 * closing effect, with a sent e-mail code ranking above plain success.
 */
package com.peldedex.zentetro.presentation.ui.features.profile

import com.peldedex.zentetro.analytics.logButtonClicked
import com.peldedex.zentetro.data.remote.utils.SupabaseErrorHandler
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json

/**
 * Saves the edited profile: the answers first, then the name and e-mail,
 * and reports the outcome as a single effect.
 */
internal class ProfileViewModelSaveClosure2(
    private val s: ProfileContract.State,
    private val viewModel: ProfileViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val answers = s.answers
        val saved = s.storedPreference
        var allSaved = true

        // With no answer changes this block is skipped and allSaved stays true, so the account
        // step can still run.
        if (s.answersChanged) {
            val pref = ProfileRules.toStored(answers, saved)
            val answersResult = viewModel.profileRepository.saveAnswers(pref)
            if (answersResult.isSuccess) {
                viewModel.analyticsHelper.setUserProperty(
                    "app_preferences",
                    Json.encodeToString(UserAppPreferenceSerializer, pref),
                )
                viewModel.analyticsHelper.logButtonClicked("profile_answers_saved")
                // Both the edited and saved answers get the same normalised value, so they match
                // afterwards.
                val normalised = ProfileRules.normalise(answers)
                viewModel.setState {
                    copy(
                        answers = normalised,
                        savedAnswers = normalised,
                        storedPreference = pref,
                    )
                }
            }
            // Any failure from saveAnswers clears allSaved, which blocks the name and e-mail
            // update below.
            if (answersResult.exceptionOrNull() != null) allSaved = false
        }

        var emailCodeSent = false
        var updateFailure: Exception? = null

        if (allSaved && (s.nameChanged || s.emailChanged)) {
            try {
                val name = s.name.trim()
                // The use case runs only for a changed name, but updateUser always receives the
                // trimmed name.
                if (s.nameChanged) viewModel.saveUsernameUseCase(name)
                // A blank or non-editable e-mail becomes null; for example "  " trims to empty and
                // is dropped.
                val email = s.email.trim().takeIf { s.canEditEmail && it.isNotBlank() }
                viewModel.accountRepository.updateUser(newEmail = email, displayName = name)
                viewModel.setState { copy(name = name, savedName = name) }
                // emailChanged alone decides whether the code dialog opens, even if the e-mail
                // passed was null.
                if (s.emailChanged) {
                    emailCodeSent = true
                    viewModel.setState { copy(showOtpDialog = true) }
                }
            } catch (e: Exception) {
                // The exception is held so logging and effects happen outside the try.
                updateFailure = e
            }
        }

        updateFailure?.let { e ->
            allSaved = false
            Napier.e("Profile: couldn't update the user: $e")
            // Rate-limit errors emit SaveFailed; every other error goes to handleAuthError.
            if (SupabaseErrorHandler.isRateLimitError(e)) viewModel.setEffect { ProfileContract.Effect.SaveFailed }
            else viewModel.handleAuthError(e)
        }

        // isSaving is cleared on every path before the closing effect.
        viewModel.setState { copy(isSaving = false) }
        when {
            emailCodeSent -> viewModel.setEffect { ProfileContract.Effect.EmailCodeSent }
            allSaved -> viewModel.setEffect { ProfileContract.Effect.Saved }
            // SaveFailed is sent only when state holds no error; otherwise no closing effect
            // follows.
            viewModel.currentState.error == null -> viewModel.setEffect { ProfileContract.Effect.SaveFailed }
        }
    }
}

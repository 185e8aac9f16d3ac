package com.peldedex.zentetro.presentation.ui.features.onboarding

import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.domain.model.ErrorDialogContent
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.repository.local.insight.InsightRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.usecase.features.onboarding.SaveUsernameUseCase
import com.peldedex.zentetro.navigation.AppDeeplinkHelper
import com.peldedex.zentetro.navigation.extractAuthErrorFromUrl
import com.peldedex.zentetro.navigation.extractCodeFromUrl
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import io.github.aakira.napier.Napier
import io.github.jan.supabase.auth.exception.AuthRestException
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.async
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.error_generic_message
import zentetro.composeapp.generated.resources.error_title
import zentetro.composeapp.generated.resources.register_code_invalid
import zentetro.composeapp.generated.resources.register_email_invalid
import zentetro.composeapp.generated.resources.register_guest_name
import org.jetbrains.compose.resources.getString

/**
 * Signs the user in with an email code (send, then verify), with a browser OAuth provider or as a
 * guest. [recordRepository] and [insightRepository] are taken for the Koin binding; the notes of
 * the signed-in user are pulled by the home screen once the session changes.
 */
class RegisterViewModel(
    private val saveUsernameUseCase: SaveUsernameUseCase,
    private val accountRepository: AccountRepository,
    private val unifiedAnalyticsHelper: UnifiedAnalyticsHelper,
    private val appDeeplinkHelper: AppDeeplinkHelper,
    recordRepository: RecordRepository,
    insightRepository: InsightRepository,
) : BaseViewModel<RegisterContract.Event, RegisterContract.State, RegisterContract.Effect>(),
    AuthErrorDialogContentHandler {

    /** Waits for the browser sign-in to come back; a new provider click replaces it. */
    private var oauthJob: Job? = null

    override fun createInitialState(): RegisterContract.State = RegisterContract.State()

    override fun handleEvent(event: RegisterContract.Event) {
        when (event) {
            is RegisterContract.Event.EmailChanged ->
                setState { copy(email = event.email, emailError = null) }

            RegisterContract.Event.SendCode -> sendCode()
            RegisterContract.Event.ResendCode -> sendCode()
            is RegisterContract.Event.VerifyCode -> verifyCode(event.code)
            RegisterContract.Event.DismissCode ->
                setState { copy(isCodeSent = false, codeError = null) }

            is RegisterContract.Event.SignInWithOAuth -> signInWithOAuth(event.provider)
            RegisterContract.Event.ContinueAsGuest -> continueAsGuest()
            RegisterContract.Event.ClearError -> setState { copy(error = null) }
        }
    }

    private fun sendCode() {
        val email = currentState.email.trim()
        if (!EMAIL_PATTERN.matches(email)) {
            setState { copy(emailError = Res.string.register_email_invalid) }
            return
        }
        screenModelScope.launch {
            setState { copy(isLoading = true, emailError = null) }
            try {
                // The display name only applies when the code creates a new account; "-" is the
                // placeholder the rest of the app reads as "no name yet".
                accountRepository.signInWithOTP(email, NO_DISPLAY_NAME)
                setState { copy(isCodeSent = true, codeError = null) }
            } catch (e: Exception) {
                Napier.e("Register: couldn't send the email code: $e")
                showAuthError(e)
            } finally {
                setState { copy(isLoading = false) }
            }
        }
    }

    private fun verifyCode(code: String) {
        val otp = code.trim()
        if (!CODE_PATTERN.matches(otp)) {
            setState { copy(codeError = Res.string.register_code_invalid) }
            return
        }
        val email = currentState.email.trim()
        oauthJob?.cancel()
        screenModelScope.launch {
            setState { copy(isLoading = true, codeError = null) }
            try {
                // verifyOTP also identifies the user to billing and creates the user_stats row.
                accountRepository.verifyOTP(email, otp)
                unifiedAnalyticsHelper.logSignInComplete()
                completeSignIn()
            } catch (e: Exception) {
                Napier.e("Register: couldn't verify the email code: $e")
                showAuthError(e)
            } finally {
                setState { copy(isLoading = false) }
            }
        }
    }

    private fun signInWithOAuth(provider: RegisterContract.OAuthProvider) {
        oauthJob?.cancel()
        oauthJob = screenModelScope.launch {
            try {
                val sessionStatus = accountRepository.getSessionStatus()
                // On desktop supabase-kt opens the browser and takes the redirect on its own
                // localhost server, so the call returns before the user has signed in.
                when (provider) {
                    RegisterContract.OAuthProvider.Google -> accountRepository.signInWithGoogleOAuth()
                    RegisterContract.OAuthProvider.Apple -> accountRepository.signInWithAppleOAuth()
                    RegisterContract.OAuthProvider.Microsoft -> accountRepository.signInWithMicrosoftOAuth()
                    RegisterContract.OAuthProvider.Facebook -> accountRepository.signInWithFacebook()
                }
                // Either the session arrives, or a login-callback deeplink brings a code or an
                // error; whichever comes first ends the wait.
                val signedIn = async {
                    sessionStatus?.first { it is SessionStatus.Authenticated && it.session.user?.email != null }
                        ?: awaitCancellation()
                }
                val callback = async {
                    appDeeplinkHelper.deeplinkUri.filterNotNull()
                        .filter { it.startsWith(LOGIN_CALLBACK) }
                        .first()
                }
                val callbackUrl = select<String?> {
                    signedIn.onAwait { null }
                    callback.onAwait { it }
                }
                signedIn.cancel()
                callback.cancel()
                if (callbackUrl != null) {
                    appDeeplinkHelper.updateDeeplinkUri(null)
                    val authError = extractAuthErrorFromUrl(callbackUrl)
                    val authCode = extractCodeFromUrl(callbackUrl)
                    if (authError != null || authCode == null) {
                        Napier.e("Register: OAuth callback failed: $authError")
                        showAuthError(null)
                        return@launch
                    }
                    setState { copy(isLoading = true) }
                    accountRepository.exchangeCodeForSession(authCode)
                } else {
                    // The callback server imported the session; this identifies the user to
                    // billing and creates the user_stats row, as the code paths do.
                    setState { copy(isLoading = true) }
                    accountRepository.logInToRevenueCat()
                }
                unifiedAnalyticsHelper.logSignUpComplete(provider.name.lowercase())
                completeSignIn()
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                Napier.e("Register: ${provider.name} sign-in failed: $e")
                showAuthError(e)
            } finally {
                setState { copy(isLoading = false) }
            }
        }
    }

    private fun continueAsGuest() {
        screenModelScope.launch {
            setState { copy(isLoading = true) }
            try {
                accountRepository.signInAnonymously()
                unifiedAnalyticsHelper.logContinueAsGuest()
                completeSignIn()
            } catch (e: Exception) {
                Napier.e("Register: guest sign-in failed: $e")
                showAuthError(e)
            } finally {
                setState { copy(isLoading = false) }
            }
        }
    }

    /**
     * Stores the user's name, which also marks onboarding as done, then tells the screen to move
     * on.
     */
    private suspend fun completeSignIn() {
        val user = runCatching { accountRepository.getCurrentUserInfo() }.getOrNull()
        val metadata = user?.userMetadata
        val name = listOf("display_name", "full_name", "name")
            .firstNotNullOfOrNull { key ->
                (metadata?.get(key) as? JsonPrimitive)?.contentOrNull?.trim()
                    ?.takeIf { it.isNotEmpty() && it != NO_DISPLAY_NAME }
            }
            ?: user?.email?.substringBefore('@')?.takeIf { it.isNotBlank() }
            ?: getString(Res.string.register_guest_name)
        saveUsernameUseCase(name).onFailure { Napier.e("Register: couldn't save the username: $it") }
        setState { copy(isCodeSent = false, codeError = null) }
        setEffect { RegisterContract.Effect.SignedIn }
    }

    private fun showAuthError(e: Exception?) {
        setState {
            copy(
                error = if (e is AuthRestException) this@RegisterViewModel.getAuthErrorDialogContent(e.errorCode)
                else ErrorDialogContent(Res.string.error_title, Res.string.error_generic_message)
            )
        }
    }

    private companion object {
        val EMAIL_PATTERN = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
        // Supabase email codes are six digits unless the project sets a longer length.
        val CODE_PATTERN = Regex("^\\d{6,10}$")
        const val NO_DISPLAY_NAME = "-"
        const val LOGIN_CALLBACK = "login-callback://"
    }
}

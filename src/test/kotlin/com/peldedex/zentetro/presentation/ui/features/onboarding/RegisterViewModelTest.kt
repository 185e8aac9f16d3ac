package com.peldedex.zentetro.presentation.ui.features.onboarding

import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.repository.local.insight.InsightRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.usecase.features.onboarding.SaveUsernameUseCase
import com.peldedex.zentetro.navigation.AppDeeplinkHelper
import com.peldedex.zentetro.testing.fake
import io.github.jan.supabase.auth.status.SessionStatus
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.auth.user.UserSession
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.register_code_invalid
import zentetro.composeapp.generated.resources.register_email_invalid

/**
 * Signing in needs the backend, so these check the screen's own rules: an unusable email or code
 * is refused on the screen, before anything is sent.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class RegisterViewModelTest {

    private val backendCalls = mutableListOf<String>()

    /** Any interface whose calls are only noted; none is expected in these tests. */
    private inline fun <reified T : Any> noted(): T = fake { name, _ -> backendCalls += name; Unit }

    private fun viewModel(accountRepository: AccountRepository = noted()) = RegisterViewModel(
        saveUsernameUseCase = SaveUsernameUseCase(noted<SettingsRepository>(), Dispatchers.Unconfined),
        accountRepository = accountRepository,
        unifiedAnalyticsHelper = UnifiedAnalyticsHelper(),
        appDeeplinkHelper = AppDeeplinkHelper(CoroutineScope(Dispatchers.Unconfined)),
        recordRepository = noted<RecordRepository>(),
        insightRepository = noted<InsightRepository>(),
    )

    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun anEmptyEmailShowsTheEmailErrorAndSendsNoCode() {
        val vm = viewModel()
        vm.setEvent(RegisterContract.Event.EmailChanged("  "))
        vm.setEvent(RegisterContract.Event.SendCode)

        assertEquals(Res.string.register_email_invalid, vm.currentState.emailError)
        assertFalse(vm.currentState.isCodeSent)
        assertTrue(backendCalls.isEmpty(), "sent: $backendCalls")

        // Typing again clears the message.
        vm.setEvent(RegisterContract.Event.EmailChanged("ann@example.com"))
        assertNull(vm.currentState.emailError)
    }

    @Test
    fun aWrongCodeShowsTheCodeErrorAndIsNotVerified() {
        val vm = viewModel()
        vm.setEvent(RegisterContract.Event.EmailChanged("ann@example.com"))
        vm.setEvent(RegisterContract.Event.VerifyCode("12a4"))

        assertEquals(Res.string.register_code_invalid, vm.currentState.codeError)
        assertNull(vm.currentState.error)
        assertTrue(backendCalls.isEmpty(), "sent: $backendCalls")
    }

    @Test
    fun anEmailCodeAfterAnAbandonedBrowserSignInSignsInOnlyOnce() {
        val session = MutableStateFlow<SessionStatus>(SessionStatus.NotAuthenticated(isSignOut = false))
        val user = UserInfo(aud = "authenticated", id = "user-1", email = "ann@example.com")
        val account = fake<AccountRepository> { name, _ ->
            backendCalls += name
            when (name) {
                "getSessionStatus" -> session
                "verifyOTP" -> { session.value = SessionStatus.Authenticated(UserSession("access", "refresh", expiresIn = 3600, tokenType = "bearer", user = user)); Unit }
                else -> Unit
            }
        }
        val vm = viewModel(account)
        // The browser opens for Google, but the user comes back and uses the email code instead.
        vm.setEvent(RegisterContract.Event.SignInWithOAuth(RegisterContract.OAuthProvider.Google))
        vm.setEvent(RegisterContract.Event.EmailChanged("ann@example.com"))
        vm.setEvent(RegisterContract.Event.VerifyCode("123456"))

        assertTrue("verifyOTP" in backendCalls, "sent: $backendCalls")
        // Only the browser path logs in to billing on its own; the code path did that in verifyOTP.
        assertFalse("logInToRevenueCat" in backendCalls, "sent: $backendCalls")
    }
}

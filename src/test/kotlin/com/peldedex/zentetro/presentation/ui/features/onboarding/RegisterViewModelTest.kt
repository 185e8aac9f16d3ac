package com.peldedex.zentetro.presentation.ui.features.onboarding

import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.repository.local.insight.InsightRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.usecase.features.onboarding.SaveUsernameUseCase
import com.peldedex.zentetro.navigation.AppDeeplinkHelper
import com.peldedex.zentetro.testing.fake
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

    /**
     * Any entry here means a request reached a repository.
     */
    private val backendCalls = mutableListOf<String>()

    /** Any interface whose calls are only noted; none is expected in these tests. */
    private inline fun <reified T : Any> noted(): T = fake { name, _ -> backendCalls += name; Unit }

    /**
     * Every repository is a noted fake, so no call leaves the test.
     */
    private fun viewModel() = RegisterViewModel(
        saveUsernameUseCase = SaveUsernameUseCase(noted<SettingsRepository>(), Dispatchers.Unconfined),
        accountRepository = noted<AccountRepository>(),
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
        // An email of only spaces counts as empty.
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
        // A code containing a letter is refused on the screen.
        vm.setEvent(RegisterContract.Event.VerifyCode("12a4"))

        assertEquals(Res.string.register_code_invalid, vm.currentState.codeError)
        // The general error stays null: this is a local refusal, not a failed request.
        assertNull(vm.currentState.error)
        assertTrue(backendCalls.isEmpty(), "sent: $backendCalls")
    }
}

package com.peldedex.zentetro.presentation.ui.features.onboarding

import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.repository.local.insight.FavouriteInsightRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.usecase.features.main.GetAppRemoteConfigUseCase
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.ui.features.main.MainViewModel
import com.peldedex.zentetro.testing.ScratchApp
import com.peldedex.zentetro.testing.fake
import com.russhwolf.settings.ExperimentalSettingsApi
import com.russhwolf.settings.PreferencesSettings
import com.russhwolf.settings.coroutines.toFlowSettings
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import java.util.UUID
import java.util.prefs.Preferences
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import org.koin.core.Koin
import unnamed.UserAppPreference

/** The questionnaire through the view model: the answers are stored, then sign-in comes next. */
@OptIn(ExperimentalCoroutinesApi::class, ExperimentalSettingsApi::class)
class OnboardingViewModelTest {

    /**
     * A node of its own under the user root, so saved answers don't mix with other runs. Tear-down
     * removes it.
     */
    private val node: Preferences = Preferences.userRoot().node("zentetro-test-${UUID.randomUUID()}")
    /**
     * Kept as "name(args)", e.g. "saveDefaultLanguage(de)". The Continuation of suspend calls is
     * dropped so entries compare as plain text.
     */
    private val calls = mutableListOf<String>()

    /** Settings and favourites are only noted: which of their calls the view model makes. */
    private inline fun <reified T : Any> noted(): T =
        fake { name, args -> calls += "$name(${args.filter { it !is kotlin.coroutines.Continuation<*> }.joinToString()})"; Unit }

    private val app = ScratchApp("onboarding")
    private lateinit var koin: Koin

    @BeforeTest
    fun setUp() {
        Dispatchers.setMain(UnconfinedTestDispatcher())
        // Each test gets a fresh graph. Only the second test uses it, and tear-down closes it.
        koin = app.start()
    }

    @AfterTest
    fun tearDown() {
        app.close()
        Dispatchers.resetMain()
        node.removeNode()
    }

    @Test
    fun answeringTheQuestionsSavesThePreferenceAndGoesToRegister() = runTest {
        // A real repository over the scratch node, so the stored answers can be read back.
        val preferences = UserPreferencesRepository(PreferencesSettings(node).toFlowSettings())
        // Nothing listens on this port, so the remote config fetch fails and is only logged.
        val offline = createSupabaseClient("http://127.0.0.1:9", "anon") { install(Postgrest) }
        val vm = OnboardingViewModel(
            analyticsHelper = UnifiedAnalyticsHelper(),
            settingsRepository = noted<SettingsRepository>(),
            userPreferencesRepository = preferences,
            getAppRemoteConfigUseCase = GetAppRemoteConfigUseCase(offline, noted<ZenteTroDatabase>(), Dispatchers.IO),
            favouriteInsightRepository = noted<FavouriteInsightRepository>(),
        )

        // The events follow the screens in order. Adding, removing or reordering a step moves
        // where SOLUTION and SUMMARY are reached.
        vm.setEvent(OnboardingContract.Event.NextStep)
        vm.setEvent(OnboardingContract.Event.SelectPersona(OnboardingContract.UserPersona.SALES))
        vm.setEvent(OnboardingContract.Event.SelectUseCase(OnboardingContract.UseCase.MEETINGS))
        vm.setEvent(OnboardingContract.Event.SelectPainPoint(OnboardingContract.PainPoint.CANT_FIND))
        assertEquals(OnboardingContract.OnboardingStep.SOLUTION, vm.currentState.currentStep)
        vm.setEvent(OnboardingContract.Event.NextStep)
        vm.setEvent(OnboardingContract.Event.SelectAiPreference(OnboardingContract.AiPreference.YES))
        vm.setEvent(OnboardingContract.Event.ToggleAutoDelete(false))
        repeat(2) { vm.setEvent(OnboardingContract.Event.NextStep) }
        vm.setEvent(OnboardingContract.Event.SelectLanguage("de"))
        repeat(2) { vm.setEvent(OnboardingContract.Event.NextStep) }
        assertEquals(OnboardingContract.OnboardingStep.SUMMARY, vm.currentState.currentStep)

        vm.setEvent(OnboardingContract.Event.NavigateToRegister)

        assertEquals(OnboardingContract.Effect.NavigateToRegister, vm.uiEffect.first())
        val saved = Json.decodeFromString<UserAppPreference>(preferences.getUserAppPreference())
        // Each choice is stored by its enum name.
        assertEquals(UserAppPreference(useCase = "MEETINGS", painPoint = "CANT_FIND", aiPreference = "YES", language = "de", persona = "SALES"), saved)
        assertFalse(preferences.getAutoDeleteRecording())
        // Answering auto-delete during onboarding also marks its prompt as shown.
        assertTrue(preferences.getAutoDeletePromptShown())
        assertTrue("saveDefaultLanguage(de)" in calls, "calls: $calls")
        assertTrue("syncFavourites()" in calls, "calls: $calls")
    }

    @Test
    fun afterOnboardingWithAutoDeleteOffTheSignedInMainScreenAsksNothing() = runBlocking {
        // The app makes its main view model at start, before onboarding has run.
        val main = koin.get<MainViewModel>()
        val onboarding = koin.get<OnboardingViewModel>()
        onboarding.setEvent(OnboardingContract.Event.NextStep)
        onboarding.setEvent(OnboardingContract.Event.ToggleAutoDelete(false))
        onboarding.setEvent(OnboardingContract.Event.NavigateToRegister)
        // Waits for the effect so the answers are stored before the user name is saved.
        onboarding.uiEffect.first()
        // Signing in saves the user's name, which marks onboarding as done.
        koin.get<SettingsRepository>().saveUsername("Ada")
        // Gives the main view model, made before onboarding, up to 10 s to see the user as
        // onboarded.
        withTimeout(10_000) { main.uiState.first { it.userOnboarded == ResourceUiState.Success(true) } }

        // The prompt was answered in onboarding, so the signed-in main screen asks nothing and
        // auto-delete stays off.
        assertFalse(main.currentState.showPrivacyCaptureDialog)
        assertFalse(koin.get<UserPreferencesRepository>().getAutoDeleteRecording())
    }
}

package com.peldedex.zentetro.presentation.ui.features.profile

import com.peldedex.zentetro.analytics.StubAnalyticsHelper
import com.peldedex.zentetro.data.local.datasource.DatabaseCleaner
import com.peldedex.zentetro.data.local.datasource.setting.PreferenceManager
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.local.repository.account.AccountRepositoryImpl
import com.peldedex.zentetro.data.local.repository.profile.UserProfileRepositoryImpl
import com.peldedex.zentetro.data.local.repository.setting.SettingsRepositoryImpl
import com.peldedex.zentetro.data.remote.UserProfilesApiImpl
import com.peldedex.zentetro.data.remote.UserStatsApiImpl
import com.peldedex.zentetro.domain.repository.remote.AccountApi
import com.peldedex.zentetro.domain.usecase.features.onboarding.SaveUsernameUseCase
import com.peldedex.zentetro.platform.DatabaseDriverFactory
import com.peldedex.zentetro.platform.version.AppVersionProvider
import com.peldedex.zentetro.testing.fake
import com.russhwolf.settings.ExperimentalSettingsApi
import com.russhwolf.settings.PreferencesSettings
import com.russhwolf.settings.coroutines.toFlowSettings
import io.github.jan.supabase.auth.user.UserInfo
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import java.nio.file.Files
import java.util.prefs.Preferences
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json

/**
 * Editing the profile, through the view model as the app builds it with the app's account and
 * profile repositories; only the auth backend, user_stats and billing are stood in for.
 */
@OptIn(ExperimentalCoroutinesApi::class, ExperimentalSettingsApi::class)
class ProfileViewModelTest {

    /**
     * Backend calls as recorded by remote(), each with its arguments minus the trailing
     * continuation.
     */
    private val backend = mutableListOf<String>()

    /** user_stats and user_profiles go through the app's clients, pointed at a closed local port. */
    private val offline = createSupabaseClient("http://127.0.0.1:9", "anon") { install(Postgrest) }
    /**
     * The real home directory is saved here and restored in tearDown. Meanwhile, files the app
     * writes under user.home land in a temporary folder.
     */
    private val savedHome = System.getProperty("user.home")
    private val home = Files.createTempDirectory("profile-test").toFile()
    /**
     * A preferences node unique to each run, so the saved name or settings of an earlier run are
     * never read back.
     */
    private val prefs = Preferences.userRoot().node("zentetro-profile-test-${System.nanoTime()}")

    /**
     * Unknown keys are ignored while decoding. The display_name in user_metadata is the name the
     * screen loads as the saved name.
     */
    private val user = Json { ignoreUnknownKeys = true }.decodeFromString<UserInfo>(
        """{"id":"user-1","aud":"authenticated","email":"ann@example.com","user_metadata":{"display_name":"Ann Lee"}}""",
    )

    /** A backend interface whose calls are noted with their arguments. */
    private inline fun <reified T : Any> remote(): T = fake { method, args ->
        when (method) {
            "getCurrentUserInfo" -> user
            "updateUser" -> { backend += "updateUser ${args.toList().dropLast(1)}"; user }
            else -> Unit
        }
    }

    /**
     * Settings and user preferences are both backed by the same per-test node.
     */
    private fun viewModel(): ProfileViewModel {
        val settings = PreferencesSettings(prefs)
        val settingsRepository = SettingsRepositoryImpl(PreferenceManager(settings))
        val preferences = UserPreferencesRepository(settings.toFlowSettings())
        val accounts = AccountRepositoryImpl(
            accountApi = remote<AccountApi>(),
            userStatsApi = UserStatsApiImpl(offline),
            userProfilesApi = UserProfilesApiImpl(offline),
            billingRepository = remote<IBillingRepository>(),
            databaseCleaner = DatabaseCleaner(DatabaseDriverFactory()),
            preferencesRepository = preferences,
            settingsRepository = settingsRepository,
            appVersionProvider = AppVersionProvider(),
        )
        return ProfileViewModel(
            accountRepository = accounts,
            profileRepository = UserProfileRepositoryImpl(preferences, UserStatsApiImpl(offline)) { "user-1" },
            saveUsernameUseCase = SaveUsernameUseCase(settingsRepository, Dispatchers.Unconfined),
            analyticsHelper = StubAnalyticsHelper(),
        )
    }

    @BeforeTest
    fun setUp() {
        // This must be set before the view model, and with it the database driver, is built.
        System.setProperty("user.home", home.path)
        Dispatchers.setMain(UnconfinedTestDispatcher())
    }

    @AfterTest
    fun tearDown() {
        Dispatchers.resetMain()
        // Undo setUp in reverse: restore the home directory, then remove the preferences node and
        // the temporary folder.
        System.setProperty("user.home", savedHome)
        prefs.removeNode()
        home.deleteRecursively()
    }

    /**
     * Loading is asynchronous; poll until it ends, failing after five seconds.
     */
    private suspend fun loaded(vm: ProfileViewModel) = withTimeout(5_000) { while (vm.currentState.isLoading) delay(10) }

    @Test
    fun aNewNameIsSavedToTheAccountAndBecomesTheSavedName() = runBlocking {
        val vm = viewModel()
        loaded(vm)
        assertEquals("Ann Lee", vm.currentState.savedName)
        // Nothing differs from the saved profile yet, so saving is disabled.
        assertFalse(vm.currentState.canSave)

        // Surrounding spaces are trimmed: "  Ann Smith " reaches the backend as "Ann Smith".
        vm.setEvent(ProfileContract.Event.NameChanged("  Ann Smith "))
        vm.setEvent(ProfileContract.Event.Save)

        assertEquals(ProfileContract.Effect.Saved, withTimeout(5_000) { vm.uiEffect.first() })
        // The unchanged, editable email is sent along with the new name.
        assertEquals(listOf("updateUser [ann@example.com, Ann Smith, null]"), backend)
        assertEquals("Ann Smith", vm.currentState.savedName)
        // After the save the edited name equals the saved name, so saving is disabled again.
        assertFalse(vm.currentState.canSave)
    }

    @Test
    fun aNewEmailAsksForTheCodeAndABadOneCannotBeSaved() = runBlocking {
        val vm = viewModel()
        loaded(vm)

        vm.setEvent(ProfileContract.Event.EmailChanged("not-an-email"))
        // A malformed address disables saving.
        assertFalse(vm.currentState.canSave)

        vm.setEvent(ProfileContract.Event.EmailChanged("ann@work.example"))
        vm.setEvent(ProfileContract.Event.Save)

        assertEquals(ProfileContract.Effect.EmailCodeSent, withTimeout(5_000) { vm.uiEffect.first() })
        // The unchanged name "Ann Lee" is sent along with the new email. A confirmation code is
        // then expected, so the OTP dialog opens.
        assertEquals(listOf("updateUser [ann@work.example, Ann Lee, null]"), backend)
        assertTrue(vm.currentState.showOtpDialog)
    }
}

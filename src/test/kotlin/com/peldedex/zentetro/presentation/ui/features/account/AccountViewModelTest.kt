package com.peldedex.zentetro.presentation.ui.features.account

import com.peldedex.zentetro.testing.fake
import com.peldedex.zentetro.testing.inMemoryDatabase
import com.peldedex.zentetro.data.local.datasource.DatabaseCleaner
import com.peldedex.zentetro.data.local.datasource.organization.OrganizationLocalSource
import com.peldedex.zentetro.data.local.datasource.setting.PreferenceManager
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.local.repository.account.AccountRepositoryImpl
import com.peldedex.zentetro.data.local.repository.flags.NoteFeatureFlagsProviderImpl
import com.peldedex.zentetro.data.local.repository.organization.OrganizationRepositoryImpl
import com.peldedex.zentetro.data.local.repository.setting.SettingsRepositoryImpl
import com.peldedex.zentetro.data.remote.UserProfilesApiImpl
import com.peldedex.zentetro.data.remote.UserStatsApiImpl
import com.peldedex.zentetro.data.remote.organization.OrganizationApi
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.repository.remote.AccountApi
import com.peldedex.zentetro.domain.usecase.features.onboarding.SaveUsernameUseCase
import com.peldedex.zentetro.domain.usecase.organization.ObserveTeamStatusUseCase
import com.peldedex.zentetro.platform.DatabaseDriverFactory
import com.peldedex.zentetro.platform.version.AppVersionProvider
import com.peldedex.zentetro.presentation.ui.features.outlook.SessionProvider
import com.peldedex.zentetro.presentation.ui.features.outlook.UserSession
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
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json

/**
 * Signing out and deleting the account from the Account screen, through the view model as the app
 * builds it with the app's account repository (local data, settings and a database file under a
 * scratch home). Only the auth backend and the billing service are stood in for.
 */
@OptIn(ExperimentalCoroutinesApi::class, ExperimentalSettingsApi::class)
class AccountViewModelTest {

    /**
     * Names of backend calls in arrival order. The deleteAccount entry also carries its first
     * argument.
     */
    private val backend = mutableListOf<String>()

    /** user_stats and user_profiles go through the app's clients, pointed at a closed local port. */
    private val offline = createSupabaseClient("http://127.0.0.1:9", "anon") { install(Postgrest) }
    /**
     * Kept so tearDown can restore it after setUp points user.home at the scratch directory.
     */
    private val savedHome = System.getProperty("user.home")
    private val home = Files.createTempDirectory("account-test").toFile()
    /**
     * The nanoTime suffix gives each test instance its own preferences node, which tearDown
     * removes, so settings never carry over between tests.
     */
    private val prefs = Preferences.userRoot().node("zentetro-account-test-${System.nanoTime()}")

    private val user = Json { ignoreUnknownKeys = true }.decodeFromString<UserInfo>(
        """{"id":"user-1","aud":"authenticated","email":"ann@example.com","user_metadata":{"display_name":"Ann Lee"}}""",
    )

    /** A backend interface whose calls are noted; getCurrentUserInfo answers with [user]. */
    private inline fun <reified T : Any> remote(): T = fake { method, args ->
        // A Result-returning method's JVM name carries a suffix ("deleteAccount-…").
        val name = method.substringBefore('-')
        when {
            // This compares the full JVM name, not the suffix-stripped one, and answers with the
            // decoded user.
            method == "getCurrentUserInfo" -> user
            // deleteAccount returns a Result, so it gets a real success. Its argument is noted so
            // the test can check that "user-1" was sent.
            name == "deleteAccount" -> { backend += "deleteAccount ${args[0]}"; Result.success(Unit) }
            else -> { backend += name; Unit }
        }
    }

    private fun database(): ZenteTroDatabase = inMemoryDatabase()

    private fun viewModel(): AccountViewModel {
        val db = database()
        val settings = PreferencesSettings(prefs)
        val settingsRepository = SettingsRepositoryImpl(PreferenceManager(settings))
        val session = object : SessionProvider {
            override suspend fun current() = UserSession("user-1", null)
            override fun isAuthenticated() = true
        }
        // The organizations repository resolves the current user to "user-1", matching the session
        // and the decoded user.
        val organizations = OrganizationRepositoryImpl(remote<OrganizationApi>(), OrganizationLocalSource(db)) { "user-1" }
        return AccountViewModel(
            saveUsernameUseCase = SaveUsernameUseCase(settingsRepository, Dispatchers.Unconfined),
            accountRepository = AccountRepositoryImpl(
                accountApi = remote<AccountApi>(),
                userStatsApi = UserStatsApiImpl(offline),
                userProfilesApi = UserProfilesApiImpl(offline),
                billingRepository = remote<IBillingRepository>(),
                databaseCleaner = DatabaseCleaner(DatabaseDriverFactory()),
                preferencesRepository = UserPreferencesRepository(settings.toFlowSettings()),
                settingsRepository = settingsRepository,
                appVersionProvider = AppVersionProvider(),
            ),
            observeTeamStatusUseCase = ObserveTeamStatusUseCase(organizations, session),
            noteFeatureFlagsProvider = NoteFeatureFlagsProviderImpl(db),
        )
    }

    @BeforeTest
    fun setUp() {
        // This runs before any view model is built, so the app's local files land in the scratch
        // home rather than the real one.
        System.setProperty("user.home", home.path)
        // An unconfined Main runs view-model coroutines eagerly inside setEvent, so state can be
        // read right after an event.
        Dispatchers.setMain(UnconfinedTestDispatcher())
    }

    @AfterTest
    fun tearDown() {
        // Teardown undoes setUp first, then removes the preferences node and the scratch home.
        Dispatchers.resetMain()
        System.setProperty("user.home", savedHome)
        prefs.removeNode()
        home.deleteRecursively()
    }

    @Test
    fun signingOutEndsTheSessionAndReturnsToSignIn() = runBlocking {
        val vm = viewModel()
        // The confirmation is shown first, as the screen's dialog does, before SignOut is sent.
        vm.setEvent(AccountContract.Event.ShowSignOutConfirmation)
        vm.setEvent(AccountContract.Event.SignOut)

        // The timeout makes a missing effect fail the test instead of hanging it.
        assertEquals(AccountContract.Effect.NavigateToOnboarding, withTimeout(5_000) { vm.uiEffect.first() })
        assertTrue("signOut" in backend, "backend: $backend")
        // Signing out must never reach the delete call.
        assertTrue(backend.none { it.startsWith("deleteAccount") })
    }

    @Test
    fun theAccountIsDeletedOnlyOnTheThirdConfirmationThenTheUserIsSignedOut() = runBlocking {
        val vm = viewModel()
        vm.setEvent(AccountContract.Event.ShowDeleteAccountConfirmation)
        vm.setEvent(AccountContract.Event.ConfirmDeleteAccount)
        vm.setEvent(AccountContract.Event.ConfirmDeleteAccount)
        // After two confirmations the counter reads 1 and nothing has been sent.
        assertEquals(1, vm.currentState.deleteAccountConfirmCounter)
        assertTrue(backend.none { it.startsWith("deleteAccount") }, "backend: $backend")

        // The third confirmation sends the delete with the session's user id, then signs out.
        vm.setEvent(AccountContract.Event.ConfirmDeleteAccount)
        assertEquals(AccountContract.Effect.NavigateToOnboarding, withTimeout(5_000) { vm.uiEffect.first() })
        assertTrue("deleteAccount user-1" in backend, "backend: $backend")
        assertTrue("signOut" in backend, "backend: $backend")
    }
}

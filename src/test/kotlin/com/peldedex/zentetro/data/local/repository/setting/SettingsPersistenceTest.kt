package com.peldedex.zentetro.data.local.repository.setting

import com.peldedex.zentetro.data.local.datasource.setting.PreferenceManager
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.remote.UserStatsApi
import com.peldedex.zentetro.data.remote.UserStatsApiImpl
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.presentation.ui.features.settings.SettingsContract
import com.peldedex.zentetro.presentation.ui.features.settings.SettingsViewModel
import com.peldedex.zentetro.testing.ScratchApp
import com.sun.net.httpserver.HttpServer
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import com.peldedex.zentetro.domain.usecase.features.main.GetAppThemeUseCase
import com.russhwolf.settings.PreferencesSettings
import java.util.prefs.Preferences
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.koin.dsl.module

/**
 * The Settings toggles and View > Toggle dark mode save through [SettingsRepositoryImpl] into the
 * desktop Preferences store; a restart builds fresh instances over the same store.
 */
class SettingsPersistenceTest {
    private val nodePath = "zentetro-test/settings-${System.nanoTime()}"

    private fun startApp() = SettingsRepositoryImpl(PreferenceManager(PreferencesSettings(Preferences.userRoot().node(nodePath))))

    @AfterTest
    fun removeStore() = Preferences.userRoot().node(nodePath).removeNode()

    @Test
    fun localTogglesAndThemeSurviveARestart() = runBlocking {
        val before = startApp()
        assertFalse(before.getIncludeTimestamp().first())
        assertEquals(null, GetAppThemeUseCase(before, Dispatchers.Unconfined)(Unit).first().getOrNull(), "a fresh profile follows the system theme")

        before.saveIncludeTimestamp(true)
        before.saveLaunchAtLogin(true)
        before.saveAppTheme(1)
        Preferences.userRoot().node(nodePath).flush()

        val after = startApp()
        assertTrue(after.getIncludeTimestamp().first())
        assertTrue(after.getLaunchAtLogin().first())
        assertEquals(true, GetAppThemeUseCase(after, Dispatchers.Unconfined)(Unit).first().getOrNull())

        after.saveAppTheme(0)
        assertEquals(false, GetAppThemeUseCase(startApp(), Dispatchers.Unconfined)(Unit).first().getOrNull())
    }

    /**
     * Turning "Delete audio after transcription" off in Settings is saved locally and written to
     * the user's user_stats row (a sign-in restores it from there); the review page of the remote
     * config is what "Rate" opens on desktop.
     */
    @Test
    fun autoDeleteToggleIsSyncedToUserStatsAndRateHasTheReviewPage() = runBlocking {
        val patches = CopyOnWriteArrayList<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/rest/v1/") { exchange ->
                if (exchange.requestMethod == "PATCH") {
                    patches += "${exchange.requestURI} ${exchange.requestBody.readBytes().decodeToString()}"
                }
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(200, 2)
                exchange.responseBody.use { it.write("[]".toByteArray()) }
            }
            start()
        }
        val url = "http://127.0.0.1:${server.address.port}"
        val app = ScratchApp("settings")
        try {
            val koin = app.start()
            koin.loadModules(listOf(module {
                single<UserStatsApi> { UserStatsApiImpl(createSupabaseClient(url, "anon") { install(Postgrest) }) }
                factory<GetUserIdUseCase> {
                    object : GetUserIdUseCase(createSupabaseClient(url, "anon") {}, Dispatchers.IO) {
                        override suspend fun block(param: Unit): String? = "user-1"
                    }
                }
            }), allowOverride = true)
            val preferences = koin.get<UserPreferencesRepository>()
            preferences.setAutoDeleteRecording(true)
            preferences.saveDesktopReviewUrl("https://example.com/review")

            val settings = koin.get<SettingsViewModel>()
            withTimeout(10_000) { while (!settings.currentState.autoDeleteRecordingEnabled) delay(20) }
            assertEquals("https://example.com/review", settings.currentState.desktopReviewUrl)

            settings.setEvent(SettingsContract.Event.ToggleAutoDeleteRecording(false))
            withTimeout(10_000) { while (patches.none { "auto_delete_audio" in it }) delay(20) }
            val patch = patches.single { "auto_delete_audio" in it }
            assertTrue("user_id=eq.user-1" in patch && "\"auto_delete_audio\":false" in patch, patch)
            assertFalse(preferences.getAutoDeleteRecording())
            settings.onDispose()
        } finally {
            app.close()
            server.stop(0)
        }
    }
}

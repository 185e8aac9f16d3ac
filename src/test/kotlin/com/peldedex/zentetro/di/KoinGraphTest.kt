package com.peldedex.zentetro.di

import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.presentation.ui.features.home.HomeViewModel
import com.peldedex.zentetro.presentation.ui.features.main.MainViewModel
import com.russhwolf.settings.ExperimentalSettingsApi
import com.russhwolf.settings.PreferencesSettings
import com.russhwolf.settings.Settings
import com.russhwolf.settings.coroutines.FlowSettings
import com.russhwolf.settings.coroutines.toFlowSettings
import java.io.File
import java.nio.file.Files
import java.util.prefs.Preferences
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertTrue
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.stopKoin
import org.koin.core.error.DefinitionParameterException
import org.koin.core.error.NoParameterFoundException
import org.koin.dsl.module

/**
 * Starts the app's real Koin graph the way main does (KoinInit().init()) and resolves what the
 * start needs plus every other root definition, so a binding that names a wrong constructor or an
 * unbound dependency fails here instead of at start. The home folder and the settings store point
 * at a temp folder.
 */
class KoinGraphTest {
    private val savedHome = System.getProperty("user.home")
    private val savedPrefsRoot = System.getProperty("java.util.prefs.userRoot")
    private val home: File = Files.createTempDirectory("zentetro-home").toFile()
    private lateinit var node: Preferences

    @BeforeTest
    fun pointHomeAtTempFolder() {
        System.setProperty("user.home", home.path)
        System.setProperty("java.util.prefs.userRoot", home.path)
        node = Preferences.userRoot().node("zentetro-koin-test-${System.nanoTime()}")
    }

    @AfterTest
    fun restore() {
        stopKoin()
        node.removeNode()
        System.setProperty("user.home", savedHome)
        if (savedPrefsRoot == null) System.clearProperty("java.util.prefs.userRoot")
        else System.setProperty("java.util.prefs.userRoot", savedPrefsRoot)
        home.deleteRecursively()
    }

    @OptIn(KoinInternalApi::class, ExperimentalSettingsApi::class)
    @Test
    fun startBindingsAndEveryDefinitionResolve() {
        // Only the settings store is swapped, for one in a fresh node; every other binding is the app's.
        val koin = KoinInit().init {
            modules(module {
                single<Settings> { PreferencesSettings(node) }
                single<FlowSettings> { PreferencesSettings(node).toFlowSettings() }
            })
        }
        val start = listOf(
            MainViewModel::class, HomeViewModel::class, SettingsRepository::class,
            UserPreferencesRepository::class, AccountRepository::class, RecordRepository::class,
            LabelRepository::class,
        )
        val definitions = koin.instanceRegistry.instances.values.map { it.beanDefinition }
            .map { it.primaryType to it.qualifier }
        val failures = (start.map { it to null } + definitions)
            .distinct()
            .mapNotNull { (type, qualifier) ->
                try {
                    koin.get<Any>(type, qualifier, null)
                    null
                } catch (t: Throwable) {
                    val cause = generateSequence(t) { it.cause }.last()
                    // Definitions that take call-site parameters (screen args) are built by their
                    // screens; their dependencies are still resolved through the others.
                    if (cause is NoParameterFoundException || cause is DefinitionParameterException) null
                    else "${type.simpleName}: ${cause::class.simpleName}: ${cause.message}"
                }
            }
        assertTrue(failures.isEmpty(), "Definitions that fail to resolve:\n" + failures.joinToString("\n"))
    }
}

package com.peldedex.zentetro.testing

import com.peldedex.zentetro.di.KoinInit
import com.russhwolf.settings.ExperimentalSettingsApi
import com.russhwolf.settings.PreferencesSettings
import com.russhwolf.settings.Settings
import com.russhwolf.settings.coroutines.FlowSettings
import com.russhwolf.settings.coroutines.toFlowSettings
import java.nio.file.Files
import java.util.prefs.Preferences
import cafe.adriel.voyager.core.model.ScreenModel
import org.koin.core.Koin
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.instance.InstanceContext
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/**
 * The user home and the preferences store moved to a temp folder; [start] starts the app's real
 * Koin graph the way main does, with the settings in a fresh node, and [close] stops it and puts
 * everything back.
 */
class ScratchApp(name: String) {
    private val savedHome = System.getProperty("user.home")
    private val savedPrefsRoot = System.getProperty("java.util.prefs.userRoot")
    private val home = Files.createTempDirectory("zentetro-home").toFile()
    private val node: Preferences
    private var koin: Koin? = null

    init {
        System.setProperty("user.home", home.path)
        System.setProperty("java.util.prefs.userRoot", home.path)
        node = Preferences.userRoot().node("zentetro-$name-test-${System.nanoTime()}")
    }

    @OptIn(ExperimentalSettingsApi::class)
    fun start(): Koin = KoinInit().init {
        modules(module {
            single<Settings> { PreferencesSettings(node) }
            single<FlowSettings> { PreferencesSettings(node).toFlowSettings() }
        })
    }.also { koin = it }

    /** The view models that are Koin singletons end their work with the graph, as the app's would. */
    @OptIn(KoinInternalApi::class)
    fun close() {
        koin?.let { k ->
            k.instanceRegistry.instances.values.distinct().filterIsInstance<SingleInstanceFactory<*>>()
                .filter { it.isCreated() }
                .map { it.get(InstanceContext(k.logger, k.scopeRegistry.rootScope)) }
                .filterIsInstance<ScreenModel>().forEach { it.onDispose() }
        }
        stopKoin()
        node.removeNode()
        System.setProperty("user.home", savedHome)
        if (savedPrefsRoot == null) System.clearProperty("java.util.prefs.userRoot")
        else System.setProperty("java.util.prefs.userRoot", savedPrefsRoot)
        home.deleteRecursively()
    }
}

package com.peldedex.zentetro.di

import cafe.adriel.voyager.core.model.ScreenModel
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.presentation.ui.features.home.HomeViewModel
import com.peldedex.zentetro.presentation.ui.features.main.MainViewModel
import com.peldedex.zentetro.testing.ScratchApp
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertTrue
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.error.DefinitionParameterException
import org.koin.core.error.NoParameterFoundException

/**
 * Starts the app's real Koin graph the way main does (KoinInit().init()) and resolves what the
 * start needs plus every other root definition, so a binding that names a wrong constructor or an
 * unbound dependency fails here instead of at start. The home folder and the settings store point
 * at a temp folder.
 */
class KoinGraphTest {
    /**
     * Closed after each test, which puts the home folder and settings store back.
     */
    private val app = ScratchApp("koin")

    @AfterTest
    fun restore() = app.close()

    @OptIn(KoinInternalApi::class)
    @Test
    fun startBindingsAndEveryDefinitionResolve() {
        // Only the settings store is swapped, for one in a fresh node; every other binding is the app's.
        val koin = app.start()
        val start = listOf(
            MainViewModel::class, HomeViewModel::class, SettingsRepository::class,
            UserPreferencesRepository::class, AccountRepository::class, RecordRepository::class,
            LabelRepository::class,
        )
        // Each registered definition with its qualifier, so qualified bindings of the same type
        // are each resolved.
        val definitions = koin.instanceRegistry.instances.values.map { it.beanDefinition }
            .map { it.primaryType to it.qualifier }
        // The start types are looked up without a qualifier; distinct drops any that also appear
        // among the definitions.
        val failures = (start.map { it to null } + definitions)
            .distinct()
            .mapNotNull { (type, qualifier) ->
                try {
                    // A view model built here (a factory) ends its work at once, as its screen would.
                    (koin.get<Any>(type, qualifier, null) as? ScreenModel)?.onDispose()
                    null
                } catch (t: Throwable) {
                    // A failure deep in the graph arrives wrapped in the outer definition's error;
                    // the innermost cause names the binding that is really wrong.
                    val cause = generateSequence(t) { it.cause }.last()
                    // Definitions that take call-site parameters (screen args) are built by their
                    // screens; their dependencies are still resolved through the others.
                    if (cause is NoParameterFoundException || cause is DefinitionParameterException) null
                    else "${type.simpleName}: ${cause::class.simpleName}: ${cause.message}"
                }
            }
        // Every failure is listed at once instead of stopping at the first.
        assertTrue(failures.isEmpty(), "Definitions that fail to resolve:\n" + failures.joinToString("\n"))
    }
}

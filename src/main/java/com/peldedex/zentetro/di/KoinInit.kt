package com.peldedex.zentetro.di

import com.peldedex.zentetro.data.security.StaleOpenAiKeyPurger
import com.peldedex.zentetro.platform.isDebug
import com.peldedex.zentetro.platform.permissions.di.permissionsModule
import io.github.aakira.napier.DebugAntilog
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin

/**
 * KoinInit initializes the Koin dependency injection framework for the application.
 *
 * It registers all application modules, enables logging in debug builds, and allows further
 * configuration via the [appDeclaration] lambda.
 */
class KoinInit {
    @OptIn(KoinInternalApi::class)
    fun init(appDeclaration: (KoinApplication.() -> Unit) = {}): Koin {
        // startKoin registers a global context; calling init a second time throws because Koin is
        // already started.
        val koin = startKoin {
            // List all Koin modules required for the application.
            modules(
                listOf(
                    platformModule(),      // Provides platform-specific dependencies.
                    permissionsModule,     // Registers permission handling components.
                    repositoryModule,      // Provides application repositories.
                    apiModule,
                    viewModelModule,       // Registers ViewModels for UI layer.
                    useCaseModule,
                    dispatcherModule,
                    chatProxyModule,
                    sqlDelightDatabase,
                    supabaseModule,
                    networkModule,
                    coroutineScope,
                    appDeeplinkHelper,
                    desktopCommandBusModule,
                )
            )
            // Enable logging to Napier in debug builds.
            if (isDebug()) {
                // Napier.base adds an antilog each time it runs, so this is only reached once per
                // process through startKoin.
                Napier.base(DebugAntilog())
            }
            // Allow additional configuration or overrides via the provided lambda.
            appDeclaration()
        }.koin

        // Purge the stale OpenAI key on a background scope so a failure
        // cannot block the Koin boot path; failures are only logged.
        CoroutineScope(Dispatchers.Default + SupervisorJob()).launch {
            try {
                // The purger is resolved here, after startKoin returns, because rootScope only
                // holds definitions once the modules above are loaded.
                koin.scopeRegistry.rootScope.get<StaleOpenAiKeyPurger>().runOnce()
            } catch (t: Throwable) {
                // Catching Throwable keeps any purge error, including a missing definition, inside
                // this coroutine; SupervisorJob keeps it from cancelling siblings.
                Napier.e("StaleOpenAiKeyPurger failed", t)
            }
        }

        // Returns before the purge finishes, so callers must not assume the key is already gone.
        return koin
    }
}

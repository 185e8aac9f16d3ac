/*
 * Wires the app's dependency graph for Koin. Each top-level Module value wraps one Module
 * extension function, so the same declarations can also be composed into other modules. The Scope
 * functions below are factories that resolve their dependencies with get and build one object.
 * Several take their own CoroutineScope with a SupervisorJob, so one failed child coroutine does
 * not cancel the others. Four interfaces resolve to OverlayCoordinatorImpl, and PreferenceManager
 * and ZenteTroDatabase each feed several consumers, so how those are registered decides whether
 * their state is shared.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.posthog.ReplayConsentManager
import com.peldedex.zentetro.data.local.datasource.DatabaseCleaner
import com.peldedex.zentetro.data.local.datasource.setting.PreferenceManager
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.local.repository.account.AccountRepositoryImpl
import com.peldedex.zentetro.data.local.repository.flags.NoteFeatureFlagsProviderImpl
import com.peldedex.zentetro.data.local.repository.notes.NoteDraftRepositoryImpl
import com.peldedex.zentetro.data.local.repository.setting.SettingsRepositoryImpl
import com.peldedex.zentetro.data.realtime.RecordingRealtimeCoordinator
import com.peldedex.zentetro.data.remote.UserProfilesApi
import com.peldedex.zentetro.data.remote.UserStatsApi
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.repository.local.notes.NoteDraftRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.repository.local.tips.TipsRepository
import com.peldedex.zentetro.domain.repository.remote.AccountApi
import com.peldedex.zentetro.platform.DatabaseDriverFactory
import com.peldedex.zentetro.platform.getPlatform
import com.peldedex.zentetro.platform.isDebug
import com.peldedex.zentetro.platform.version.AppVersionProvider
import com.peldedex.zentetro.presentation.overlay.OverlayCoordinator
import com.peldedex.zentetro.presentation.overlay.OverlayCoordinatorImpl
import com.peldedex.zentetro.presentation.overlay.OverlayHostBridge
import com.peldedex.zentetro.presentation.overlay.TipsConfigSink
import com.peldedex.zentetro.presentation.overlay.TipsConfigSource
import com.russhwolf.settings.Settings
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import com.peldedex.zentetro.navigation.AppDeeplinkHelper
import com.peldedex.zentetro.platform.DesktopCommandBus
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * module { } runs the declaration function at once to register definitions; the lambdas inside
 * those definitions run only when an instance is first requested.
 */
val repositoryModule: Module = module { repositoryModuleDeclaration() }

val apiModule: Module = module { apiModuleDeclaration() }

val viewModelModule: Module = module { viewModelModuleDeclaration() }

val useCaseModule: Module = module { useCaseModuleDeclaration() }

val dispatcherModule: Module = module { dispatcherModuleDeclaration() }

val chatProxyModule: Module = module { chatProxyModuleDeclaration() }

val sqlDelightDatabase: Module = module { sqlDelightDatabaseDeclaration() }

val coroutineScope: Module = module { coroutineScopeDeclaration() }

val supabaseModule: Module = module { supabaseModuleDeclaration() }

val networkModule: Module = module { networkModuleDeclaration() }

val appDeeplinkHelper: Module = module { appDeeplinkHelperDeclaration() }

val desktopCommandBusModule: Module = module { desktopCommandBusModuleDeclaration() }

/** One deeplink helper for the app, on its own scope, so a link stored before a screen collects stays. */
internal fun Module.appDeeplinkHelperDeclaration() {
    // The Default dispatcher keeps the helper's coroutines off the main thread; the scope is built
    // once, inside the single.
    single { AppDeeplinkHelper(CoroutineScope(SupervisorJob() + Dispatchers.Default)) }
}

/** One command bus, shared by the menu bar, the tray and the screens that collect its commands. */
internal fun Module.desktopCommandBusModuleDeclaration() {
    // It takes no dependencies, so it can be resolved before any other definition in the graph.
    single { DesktopCommandBus() }
}

/**
 * The clock is passed as a lambda, so every call reads the current time: two calls one second
 * apart give values about 1000 ms apart. Main.immediate runs launched work at once when the caller
 * is already on the main thread, instead of posting it again.
 */
internal fun Scope.overlayCoordinatorImpl(parameters: ParametersHolder): OverlayCoordinatorImpl =
    OverlayCoordinatorImpl(
        get<TipsRepository>(),
        get<AnalyticsHelper>(),
        CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate),
        getPlatform().os,
        { Clock.System.now().toEpochMilliseconds() },
        isDebug(),
    )

/**
 * 用 single{} 把 [OverlayCoordinatorImpl] 这一份同时暴露为多个接口。
 */
internal fun Scope.overlayCoordinator(parameters: ParametersHolder): OverlayCoordinator =
    get<OverlayCoordinatorImpl>()

/**
 * This is the same lookup as the OverlayCoordinator factory, so the host bridge is the coordinator
 * object seen through another interface.
 */
internal fun Scope.overlayHostBridge(parameters: ParametersHolder): OverlayHostBridge =
    get<OverlayCoordinatorImpl>()

/**
 * Sink and source resolve the same class, so with one registered instance, writes through the sink
 * and reads through the source reach the same object.
 */
internal fun Scope.tipsConfigSink(parameters: ParametersHolder): TipsConfigSink =
    get<OverlayCoordinatorImpl>()

internal fun Scope.tipsConfigSource(parameters: ParametersHolder): TipsConfigSource =
    get<OverlayCoordinatorImpl>()

/**
 * Flags are read from ZenteTroDatabase, the same database that drafts and replay consent use.
 */
internal fun Scope.noteFeatureFlagsProvider(parameters: ParametersHolder): NoteFeatureFlagsProvider =
    NoteFeatureFlagsProviderImpl(get<ZenteTroDatabase>())

/**
 * This coordinator gets its own IO-dispatched scope, separate from the overlay's main-thread
 * scope, so its work does not run on the UI thread.
 */
internal fun Scope.recordingRealtimeCoordinator(parameters: ParametersHolder): RecordingRealtimeCoordinator =
    RecordingRealtimeCoordinator(
        get<RecordRepository>(),
        CoroutineScope(SupervisorJob() + Dispatchers.IO),
    )

/**
 * Settings is the multiplatform key-value store, taken from the container; other factories here
 * resolve this manager instead of reading Settings directly.
 */
internal fun Scope.preferenceManager(parameters: ParametersHolder): PreferenceManager =
    PreferenceManager(get<Settings>())

/**
 * Consent needs both stored preferences and the database, so both must be resolvable before this
 * factory runs.
 */
internal fun Scope.replayConsentManager(parameters: ParametersHolder): ReplayConsentManager =
    ReplayConsentManager(get<PreferenceManager>(), get<ZenteTroDatabase>())

/**
 * Settings reads and writes go through the same PreferenceManager layer that replay consent uses.
 */
internal fun Scope.settingsRepository(parameters: ParametersHolder): SettingsRepository =
    SettingsRepositoryImpl(get<PreferenceManager>())

/**
 * Built from the driver factory rather than ZenteTroDatabase, so cleaning works through the driver
 * layer.
 */
internal fun Scope.databaseCleaner(parameters: ParametersHolder): DatabaseCleaner =
    DatabaseCleaner(get<DatabaseDriverFactory>())

/** Account */
internal fun Scope.accountRepository(parameters: ParametersHolder): AccountRepository =
    AccountRepositoryImpl(
        get<AccountApi>(),
        get<UserStatsApi>(),
        get<UserProfilesApi>(),
        get<IBillingRepository>(),
        get<DatabaseCleaner>(),
        get<UserPreferencesRepository>(),
        get<SettingsRepository>(),
        get<AppVersionProvider>(),
    )

/**
 * Drafts are kept in ZenteTroDatabase, the same database the feature flag provider reads.
 */
internal fun Scope.noteDraftRepository(parameters: ParametersHolder): NoteDraftRepository =
    NoteDraftRepositoryImpl(get<ZenteTroDatabase>())

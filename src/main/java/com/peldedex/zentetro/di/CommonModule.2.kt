/*
 * Registers the app's repositories, overlay coordinator, feature-flag providers, Ask components,
 * tips use cases and session sync objects in a Koin module, so that callers get them by interface
 * type. Each lambda runs only when its type is first resolved (for single) or on every resolution
 * (for factory), so the order of declarations doesn't matter. Each get() picks a dependency by the
 * type that the constructor or helper expects at that spot. Many bindings pass the resolution
 * scope and the caller's parameters (`it`) to builder functions. The two bindings marked
 * createdAtStart are built as soon as the container starts rather than on first use.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.data.local.repository.usage.AiPoweredRecordingRepositoryImpl
import com.peldedex.zentetro.data.local.repository.record.RecordRepositoryImpl
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.domain.repository.local.insight.FavouriteInsightPrefs
import com.peldedex.zentetro.data.local.repository.insight.CustomPromptRepositoryImpl
import com.peldedex.zentetro.data.local.repository.insight.FavouriteInsightRepositoryImpl
import com.peldedex.zentetro.data.local.repository.insight.InsightGeneratorRepositoryImpl
import com.peldedex.zentetro.data.local.repository.insight.InsightPromptRepositoryImpl
import com.peldedex.zentetro.data.local.repository.insight.InsightRepositoryImpl
import com.peldedex.zentetro.data.local.repository.LabelRepositoryImpl
import com.peldedex.zentetro.data.local.repository.notes.NoteDraftRepositoryImpl
import com.peldedex.zentetro.data.local.repository.organization.OrganizationRepositoryImpl
import com.peldedex.zentetro.data.local.repository.salesaccount.SalesAccountRepositoryImpl
import com.peldedex.zentetro.data.local.repository.tips.TipsRepositoryImpl
import com.peldedex.zentetro.data.local.repository.usage.UsageRepositoryImpl
import com.peldedex.zentetro.data.local.repository.profile.UserProfileRepositoryImpl
import com.peldedex.zentetro.analytics.posthog.ReplayConsentManager
import com.peldedex.zentetro.data.local.datasource.DatabaseCleaner
import com.peldedex.zentetro.data.local.datasource.organization.OrganizationLocalSource
import com.peldedex.zentetro.data.local.datasource.setting.PreferenceManager
import com.peldedex.zentetro.data.local.repository.ChatMessageRepository
import com.peldedex.zentetro.data.local.repository.ChatRepository
import com.peldedex.zentetro.data.local.repository.CoinRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.local.repository.ask.AskInFlightRegistry
import com.peldedex.zentetro.data.realtime.RecordingRealtimeCoordinator
import com.peldedex.zentetro.domain.account.OrganizationBootstrapper
import com.peldedex.zentetro.domain.account.SessionResyncCoordinator
import com.peldedex.zentetro.domain.model.flags.AskFeatureFlagsProvider
import com.peldedex.zentetro.domain.model.flags.CustomPaywallFlagProvider
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.repository.local.ask.AskHistoryRepository
import com.peldedex.zentetro.domain.repository.local.ask.AskRepository
import com.peldedex.zentetro.domain.repository.local.insight.CustomPromptRepository
import com.peldedex.zentetro.domain.repository.local.insight.FavouriteInsightRepository
import com.peldedex.zentetro.domain.repository.local.insight.InsightGeneratorRepository
import com.peldedex.zentetro.domain.repository.local.insight.InsightPromptRepository
import com.peldedex.zentetro.domain.repository.local.insight.InsightRepository
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.notes.NoteDraftRepository
import com.peldedex.zentetro.domain.repository.local.profile.UserProfileRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.repository.local.stats.UserStatsRepository
import com.peldedex.zentetro.domain.repository.local.tips.TipsRepository
import com.peldedex.zentetro.domain.repository.local.usage.AiPoweredRecordingRepository
import com.peldedex.zentetro.domain.repository.local.usage.UsageRepository
import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository
import com.peldedex.zentetro.domain.repository.remote.AskApi
import com.peldedex.zentetro.domain.repository.salesaccount.SalesAccountRepository
import com.peldedex.zentetro.domain.repository.share.NoteAccessRepository
import com.peldedex.zentetro.domain.repository.share.NotePeopleShareRepository
import com.peldedex.zentetro.domain.repository.share.ShareRepository
import com.peldedex.zentetro.domain.usecase.features.ask.AskQuotaStore
import com.peldedex.zentetro.domain.usecase.features.ask.GetAskQuotaUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.CompleteTipUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.MigrateLegacyTipsUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.ResetTipsUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.SkipAllTipsUseCase
import com.peldedex.zentetro.domain.usecase.share.SharedWithMeSessionSync
import com.peldedex.zentetro.presentation.overlay.OverlayCoordinator
import com.peldedex.zentetro.presentation.overlay.OverlayCoordinatorImpl
import com.peldedex.zentetro.presentation.overlay.OverlayHostBridge
import com.peldedex.zentetro.presentation.overlay.TipsConfigSink
import com.peldedex.zentetro.presentation.overlay.TipsConfigSource
import com.peldedex.zentetro.presentation.ui.features.ask.AskViewModel
import org.koin.core.module.dsl.new
import org.koin.core.module.dsl.singleOf
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * An extension on Module, so it runs inside a module { } block and adds every definition below to
 * that module.
 */
internal fun Module.repositoryModuleDeclaration() {
    // Bound under the concrete class so that the four interface bindings below can resolve this
    // exact instance. Without it, those lookups fail at runtime.
    single<OverlayCoordinatorImpl> { overlayCoordinatorImpl(it) }
    // The overlay interfaces all resolve to the same coordinator singleton
    single<OverlayCoordinator> { get<OverlayCoordinatorImpl>() }
    single<OverlayHostBridge> { get<OverlayCoordinatorImpl>() }
    single<TipsConfigSink> { get<OverlayCoordinatorImpl>() }
    single<TipsConfigSource> { get<OverlayCoordinatorImpl>() }
    single<NoteFeatureFlagsProvider> { noteFeatureFlagsProvider(it) }
    // A single, so every class that injects the coordinator shares one instance and whatever state
    // it holds.
    single<RecordingRealtimeCoordinator> { recordingRealtimeCoordinator(it) }
    single<PreferenceManager> { preferenceManager(it) }
    single<ReplayConsentManager> { replayConsentManager(it) }
    single<SettingsRepository> { settingsRepository(it) }
    single<DatabaseCleaner> { databaseCleaner(it) }
    // A factory, so each injection builds a new AccountRepository and no instance is shared
    // between callers.
    factory<AccountRepository> { accountRepository(it) }
    // Built from the database alone; the clock and dispatcher keep their defaults.
    single<NoteDraftRepository> { noteDraftRepository(it) }
    // new(::Impl) resolves every constructor parameter by its type with get(). A new parameter
    // therefore needs a matching binding somewhere in the container, or the first lookup throws at
    // runtime rather than failing at compile time.
    single<RecordRepository> { new(::RecordRepositoryImpl) }
    // Bound as its own class rather than an interface. Its one argument's type is inferred from
    // the constructor's single parameter.
    single<CoinRepository> { CoinRepository(get()) }
    single<LabelRepository> { new(::LabelRepositoryImpl) }
    single<InsightRepository> { new(::InsightRepositoryImpl) }
    single<InsightGeneratorRepository> { new(::InsightGeneratorRepositoryImpl) }
    single<InsightPromptRepository> { new(::InsightPromptRepositoryImpl) }
    single<CustomPromptRepository> { new(::CustomPromptRepositoryImpl) }
    single<FavouriteInsightRepository> { new(::FavouriteInsightRepositoryImpl) }
    // These builders get the scope (this) for further lookups and the definition parameters (`it`)
    // from whoever first resolves the type. Since each is a single, parameters passed on later
    // lookups are ignored.
    single<ShareRepository> { createShareRepository(this, it) }
    single<NotePeopleShareRepository> { createNotePeopleShareRepository(this, it) }
    single<NoteAccessRepository> { createNoteAccessRepository(this, it) }
    single<UserStatsRepository> { createUserStatsRepository(this, it) }
    single<AskApi> { createAskApi(this, it) }
    single<AskFeatureFlagsProvider> { createAskFeatureFlagsProvider(this, it) }
    single<CustomPaywallFlagProvider> { createCustomPaywallFlagProvider(this, it) }
    single<AskQuotaStore> { createAskQuotaStore(this, it) }
    single<AskInFlightRegistry> { createAskInFlightRegistry(this, it) }
    single<AskHistoryRepository> { createAskHistoryRepository(this, it) }
    single<AskRepository> { createAskRepository(this, it) }
    // Factories: every resolution builds a new quota use case and a new AskViewModel, so two
    // callers never share their state.
    factory<GetAskQuotaUseCase> { createGetAskQuotaUseCase(this, it) }
    factory<AskViewModel> { createAskViewModel(this, it) }
    // singleOf(::X) is shorthand for single { new(::X) }: one instance bound to the concrete
    // class, with constructor parameters resolved by type.
    singleOf(::ChatRepository)
    singleOf(::ChatMessageRepository)
    singleOf(::UserPreferencesRepository)
    // The preferences repository also serves as the favourite-insight prefs; one instance for both.
    single<FavouriteInsightPrefs> { get<UserPreferencesRepository>() }
    // One positional get() call; a new constructor parameter must get a matching get() here, or
    // this fails to compile.
    single<TipsRepository> { TipsRepositoryImpl(get()) }
    // The tip use cases are factories, so each injection point gets a freshly built instance.
    factory<CompleteTipUseCase> { new(::CompleteTipUseCase) }
    factory<SkipAllTipsUseCase> { new(::SkipAllTipsUseCase) }
    factory<ResetTipsUseCase> { new(::ResetTipsUseCase) }
    factory<MigrateLegacyTipsUseCase> { new(::MigrateLegacyTipsUseCase) }
    // Each get() takes its type from the constructor parameter in the same position, so adding or
    // removing a parameter means changing this call as well.
    single<UsageRepository> { UsageRepositoryImpl(get(), get(), get()) }
    single<AiPoweredRecordingRepository> { AiPoweredRecordingRepositoryImpl(get()) }
    // The use case is resolved once; the lambda calls it on each request, and a failed lookup
    // gives null instead of throwing.
    single<UserProfileRepository> {
        val getUserIdUseCase = get<GetUserIdUseCase>()
        UserProfileRepositoryImpl(get(), get(), { getUserIdUseCase(Unit).getOrNull() })
    }
    // Uses the same user-id lambda pattern as the profile repository. It keeps its own lookup of
    // the use case, captured when this single is created.
    single<SalesAccountRepository> {
        val getUserIdUseCase = get<GetUserIdUseCase>()
        SalesAccountRepositoryImpl(get(), get(), { getUserIdUseCase(Unit).getOrNull() })
    }
    // A new local source is built for every resolution, so no instance is shared between lookups.
    factory<OrganizationLocalSource> { OrganizationLocalSource(get()) }
    // As a factory, this looks up GetUserIdUseCase again and builds a new repository on each
    // resolution. The two singles above capture a single lookup for their whole lifetime.
    factory<OrganizationRepository> {
        val getUserIdUseCase = get<GetUserIdUseCase>()
        OrganizationRepositoryImpl(get(), get(), { getUserIdUseCase(Unit).getOrNull() })
    }
    // Four positional get() calls, each typed by the constructor parameter in the same position.
    // One bootstrapper is shared by all users.
    single<OrganizationBootstrapper> { OrganizationBootstrapper(get(), get(), get(), get()) }
    // createdAtStart builds this as soon as Koin starts, so its constructor runs even if nothing
    // ever injects it. A missing or failing dependency surfaces at startup instead of on first
    // use.
    single<SessionResyncCoordinator>(createdAtStart = true) { createSessionResyncCoordinator(it) }
    // Also eager, so both session-sync objects exist from container start, along with everything
    // they resolve while being built.
    single<SharedWithMeSessionSync>(createdAtStart = true) { createSharedWithMeSessionSync(it) }
}

/*
 * Registers the app's repositories with Koin, so that each repository type resolves to one shared
 * instance built from injected collaborators. Each single block runs only on the first request for
 * its type, and that instance is then reused for as long as the Koin container lives. Constructor
 * arguments come from get(), which Koin resolves by the parameter's type or by the explicit type
 * argument. Several repositories depend on one another, so a missing definition or a dependency
 * cycle fails only when the affected type is first resolved, not when the module loads.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.data.local.repository.CoinRepository
import com.peldedex.zentetro.data.local.repository.LabelRepositoryImpl
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.local.repository.insight.CustomPromptRepositoryImpl
import com.peldedex.zentetro.data.local.repository.insight.FavouriteInsightRepositoryImpl
import com.peldedex.zentetro.data.local.repository.insight.InsightGeneratorRepositoryImpl
import com.peldedex.zentetro.data.local.repository.insight.InsightPromptRepositoryImpl
import com.peldedex.zentetro.data.local.repository.insight.InsightRepositoryImpl
import com.peldedex.zentetro.data.local.repository.record.RecordRepositoryImpl
import com.peldedex.zentetro.data.remote.CustomPromptsApi
import com.peldedex.zentetro.data.remote.FavouriteInsightsApi
import com.peldedex.zentetro.data.remote.InsightPromptsApi
import com.peldedex.zentetro.data.remote.RecordingInsightsApi
import com.peldedex.zentetro.data.remote.UserStatsApi
import com.peldedex.zentetro.data.remote.chatproxy.ChatProxyClient
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.folder.FolderFilingStore
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.repository.local.insight.CustomPromptRepository
import com.peldedex.zentetro.domain.repository.local.insight.FavouriteInsightRepository
import com.peldedex.zentetro.domain.repository.local.insight.InsightGeneratorRepository
import com.peldedex.zentetro.domain.repository.local.insight.InsightPromptRepository
import com.peldedex.zentetro.domain.repository.local.insight.InsightRepository
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.remote.LabelApi
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.platform.meeting.MeetingRecordingContextProvider
import org.koin.dsl.module

/**
 * Declaration order inside this module does not matter. The record repository asks for
 * LabelRepository and the generator asks for InsightPromptRepository before either is declared,
 * and both still resolve because lookup happens at creation time.
 */
val repositoryModule = module {

    // ===========================================
    // Repository Implementations
    // ===========================================

    // Record Repository
    single<RecordRepository> {
        // Binds the implementation under the RecordRepository interface only. It takes seventeen
        // collaborators, and if any of them has no matching definition, Koin throws when
        // RecordRepository is first requested.
        RecordRepositoryImpl(
            audioRecordingManager = get(),
            backgroundUploadManager = get(),
            database = get(),
            getUserIdUseCase = get(),
            api = get(),
            userStatsApi = get(),
            settingsRepository = get(),
            userPreferencesRepository = get(),
            analyticsHelper = get(),
            s3Api = get(),
            backgroundDownloadManager = get(),
            meetingRecordingContextProvider = get<MeetingRecordingContextProvider>(),
            databaseCleaner = get(),
            noteDraftRepository = get(),
            folderFilingStore = get<FolderFilingStore>(),
            labelRepository = get<LabelRepository>(),
            labelApi = get<LabelApi>()
        )
    }

    // Registered under its concrete class rather than an interface, so consumers must inject
    // CoinRepository itself.
    single<CoinRepository> {
        CoinRepository(
            prefs = get(),
            dispatcher = get(),
        )
    }

    // The record repository receives this same singleton through get<LabelRepository>(), not a
    // separate instance.
    single<LabelRepository> {
        LabelRepositoryImpl(
            database = get<ZenteTroDatabase>(),
            api = get<LabelApi>(),
            getUserId = get<GetUserIdUseCase>(),
            dispatcher = get(),
        )
    }

    // Receives RecordingInsightsApi, which the favourites repository below also takes.
    single<InsightRepository> {
        InsightRepositoryImpl(
            database = get<ZenteTroDatabase>(),
            api = get<RecordingInsightsApi>(),
            getUserIdUseCase = get<GetUserIdUseCase>(),
        )
    }

    // Resolving the generator first builds the InsightPromptRepository singleton, which then stays
    // shared with every other consumer of that type.
    single<InsightGeneratorRepository> {
        InsightGeneratorRepositoryImpl(
            chatProxyClient = get<ChatProxyClient>(),
            userStatsApi = get<UserStatsApi>(),
            getUserIdUseCase = get<GetUserIdUseCase>(),
            insightPromptRepository = get<InsightPromptRepository>(),
        )
    }

    // Built from the database and the prompts API only, without the user id use case that its
    // sibling insight repositories receive.
    single<InsightPromptRepository> {
        InsightPromptRepositoryImpl(
            database = get<ZenteTroDatabase>(),
            insightPromptsApi = get<InsightPromptsApi>(),
        )
    }

    single<CustomPromptRepository> {
        CustomPromptRepositoryImpl(
            database = get<ZenteTroDatabase>(),
            api = get<CustomPromptsApi>(),
            getUserId = get<GetUserIdUseCase>(),
        )
    }

    // Combines its own favourites API with RecordingInsightsApi and also reads user preferences,
    // feature flags and the analytics helper. All seven must be resolvable, or the first injection
    // fails.
    single<FavouriteInsightRepository> {
        FavouriteInsightRepositoryImpl(
            database = get<ZenteTroDatabase>(),
            favouriteInsightsApi = get<FavouriteInsightsApi>(),
            getUserIdUseCase = get<GetUserIdUseCase>(),
            prefs = get<UserPreferencesRepository>(),
            recordingInsightsApi = get<RecordingInsightsApi>(),
            flags = get<NoteFeatureFlagsProvider>(),
            analyticsHelper = get<AnalyticsHelper>(),
        )
    }

}

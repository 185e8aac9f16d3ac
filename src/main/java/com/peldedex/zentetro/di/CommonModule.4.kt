/*
 * Registers the app's note use cases, remote APIs, feedback repositories and the folder-filing
 * store with Koin so other code can inject them by interface. `single` entries are built lazily
 * once per Koin container and then shared, while `factory` entries give each injection a fresh
 * instance. Anything fetched with `get()`, such as the Supabase client, `Settings` or the version
 * provider, must be bound in a module loaded alongside this one, or resolution throws when that
 * entry is first built.
 */
package com.peldedex.zentetro.di

import androidx.compose.ui.text.intl.Locale
import com.peldedex.zentetro.data.local.repository.feedback.AppFeedbackRepositoryImpl
import com.peldedex.zentetro.data.local.repository.feedback.DownscalingScreenshotProcessor
import com.peldedex.zentetro.data.local.repository.feedback.NoteFeedbackRepositoryImpl
import com.peldedex.zentetro.data.remote.CustomPromptsApi
import com.peldedex.zentetro.data.remote.CustomPromptsApiImpl
import com.peldedex.zentetro.data.remote.FavouriteInsightsApi
import com.peldedex.zentetro.data.remote.FavouriteInsightsApiImpl
import com.peldedex.zentetro.data.remote.InsightPromptsApi
import com.peldedex.zentetro.data.remote.OrphanCallLinkApiImpl
import com.peldedex.zentetro.data.remote.RecordingAttendeesApiImpl
import com.peldedex.zentetro.data.remote.calendarnudge.PreCallBriefRepositoryImpl
import com.peldedex.zentetro.data.remote.calendarnudge.PreCallContextSource
import com.peldedex.zentetro.data.remote.feedback.FeedbackApi
import com.peldedex.zentetro.data.remote.feedback.FeedbackApiImpl
import com.peldedex.zentetro.data.remote.feedback.NoteFeedbackApi
import com.peldedex.zentetro.data.remote.feedback.NoteFeedbackApiImpl
import com.peldedex.zentetro.domain.folder.FolderFilingStore
import com.peldedex.zentetro.domain.model.feedback.FeedbackClientInfo
import com.peldedex.zentetro.domain.model.feedback.feedbackDeviceLabel
import com.peldedex.zentetro.domain.repository.feedback.AppFeedbackRepository
import com.peldedex.zentetro.domain.repository.feedback.NoteFeedbackRepository
import com.peldedex.zentetro.domain.repository.feedback.ScreenshotProcessor
import com.peldedex.zentetro.domain.repository.local.insight.InsightRepository
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.remote.OrphanCallLinkApi
import com.peldedex.zentetro.domain.repository.remote.PreCallBriefRepository
import com.peldedex.zentetro.domain.repository.remote.RecordingAttendeesApi
import com.peldedex.zentetro.domain.usecase.features.notes.ObserveNoteRowsUseCase
import com.peldedex.zentetro.domain.usecase.features.notes.SearchNotesUseCase
import com.peldedex.zentetro.platform.deviceManufacturer
import com.peldedex.zentetro.platform.deviceModel
import com.peldedex.zentetro.platform.getPlatform
import com.peldedex.zentetro.platform.meeting.MeetingRecordingContextProvider
import com.peldedex.zentetro.platform.version.AppVersionProvider
import com.russhwolf.settings.Settings

import io.github.jan.supabase.SupabaseClient

import org.koin.dsl.module

/**
 * The entries here can be listed in any order, because Koin resolves each dependency only when an
 * entry is actually created.
 */
val apiModule = module {

    // Note search use case
    factory<SearchNotesUseCase> { SearchNotesUseCase() }

    // Note rows built from records, labels and insights
    factory<ObserveNoteRowsUseCase> {
        // The first untyped `get()` takes its type from the constructor's first parameter, and
        // Koin resolves it like the two explicitly typed arguments.
        ObserveNoteRowsUseCase(get(), get<LabelRepository>(), get<InsightRepository>())
    }

    // Supabase-backed remote APIs
    single<OrphanCallLinkApi> { OrphanCallLinkApiImpl(get<SupabaseClient>()) }
    // Both APIs are singletons, so they share the one `SupabaseClient` instance resolved from the
    // container.
    single<RecordingAttendeesApi> { RecordingAttendeesApiImpl(get<SupabaseClient>()) }

    // Pre-call brief: meeting recording context and the brief repository
    single<MeetingRecordingContextProvider> { MeetingRecordingContextProvider() }
    // `PreCallContextSource` is looked up by that exact type, so some module must bind it under
    // that interface.
    single<PreCallBriefRepository> { PreCallBriefRepositoryImpl(get<PreCallContextSource>()) }

    // App feedback: API, repository and screenshot downscaling
    single<FeedbackApi> { FeedbackApiImpl(get(), get()) }
    // Both `get()` calls inside this block run once, when the singleton is first created.
    single<AppFeedbackRepository> {
        // The provider is captured here, so the lambda below reads the version values each time it
        // runs instead of fixing them at creation.
        val versions = get<AppVersionProvider>()
        // Client info (version, OS, device, locale) attached to each report
        AppFeedbackRepositoryImpl(get()) {
            // Platform and locale are read on every call of this lambda, not once at startup.
            val platform = getPlatform()
            // With `versionName` "2.1" and `buildNumber` 45, the version field becomes "2.1 (45)".
            // If reading the locale tag throws, `runCatching` substitutes an empty string so
            // building the client info does not fail.
            FeedbackClientInfo(
                "${versions.versionName} (${versions.buildNumber})",
                platform.os.name,
                feedbackDeviceLabel(deviceManufacturer(), deviceModel(), platform.name),
                runCatching { Locale.current.toLanguageTag() }.getOrDefault(""),
            )
        }
    }
    // One shared processor serves every screenshot request.
    single<ScreenshotProcessor> { DownscalingScreenshotProcessor() }

    // Insight prompt library
    single<InsightPromptsApi> { InsightPromptsApi(get<SupabaseClient>()) }
    // User's own saved prompts
    single<CustomPromptsApi> { CustomPromptsApiImpl(get<SupabaseClient>()) }
    // Favourite insight prompts
    single<FavouriteInsightsApi> { FavouriteInsightsApiImpl(get<SupabaseClient>()) }
    // Per-note feedback
    single<NoteFeedbackApi> { NoteFeedbackApiImpl(get<SupabaseClient>()) }
    single<NoteFeedbackRepository> {
        // The version provider is resolved once, but `versionName` is read fresh on each call of
        // the lambda below.
        val av = get<AppVersionProvider>()
        // Named arguments keep the two provider lambdas from being swapped, since they are passed
        // side by side.
        NoteFeedbackRepositoryImpl(
            api = get(),
            appVersionProvider = { av.versionName },
            platformOsProvider = { getPlatform().os },
        )
    }

    // Folder-filing store backed by Settings
    single<FolderFilingStore> { FolderFilingStore(get<Settings>()) }
}

/*
 * Registers the app's remote API clients, the repositories and use cases that sit on them, and a
 * few helpers, as Koin bindings. The function is an extension on Module, so it only takes effect
 * when called inside a module block that is loaded into Koin. Each binding maps an interface to an
 * implementation, and every get() fills a constructor parameter by looking up its type in the same
 * graph. That graph must therefore be able to supply types such as Settings and
 * AppVersionProvider, or Koin fails when the binding is first resolved. Singles are built lazily
 * on first request and then shared; factories build a new object per request.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.data.remote.outlook.CalendarEventApiImpl
import com.peldedex.zentetro.data.remote.calendarnudge.CalendarNudgeApiImpl
import com.peldedex.zentetro.data.remote.CustomPromptsApiImpl
import com.peldedex.zentetro.data.remote.FavouriteInsightsApiImpl
import com.peldedex.zentetro.data.remote.feedback.FeedbackApiImpl
import com.peldedex.zentetro.data.remote.google.GoogleAuthorizeUrlProviderImpl
import com.peldedex.zentetro.data.remote.google.GoogleCalendarConnectionApiImpl
import com.peldedex.zentetro.data.remote.feedback.NoteFeedbackApiImpl
import com.peldedex.zentetro.data.local.repository.feedback.NoteFeedbackRepositoryImpl
import com.peldedex.zentetro.data.remote.OrphanCallLinkApiImpl
import com.peldedex.zentetro.data.remote.outlook.OutlookAuthorizeUrlProviderImpl
import com.peldedex.zentetro.data.remote.outlook.OutlookConnectionApiImpl
import com.peldedex.zentetro.data.remote.PlanLimitsRepositoryImpl
import com.peldedex.zentetro.data.remote.RecordingAttendeesApiImpl
import com.peldedex.zentetro.data.remote.SalesAccountApiImpl
import com.peldedex.zentetro.data.remote.UserStatsApiImpl
import com.peldedex.zentetro.data.remote.UserRecordingsApiImpl
import com.peldedex.zentetro.data.remote.LabelApiImpl
import com.peldedex.zentetro.data.remote.UserProfilesApiImpl
import com.peldedex.zentetro.data.remote.AccountApiImpl
import com.peldedex.zentetro.data.remote.RecordingInsightsApiImpl
import com.peldedex.zentetro.data.remote.UsageApiImpl
import com.peldedex.zentetro.data.remote.share.ShareApiImpl
import com.peldedex.zentetro.data.remote.organization.OrganizationApiImpl
import com.peldedex.zentetro.data.remote.share.people.NotePeopleShareApiImpl
import com.peldedex.zentetro.data.remote.share.sharednotes.NoteAccessApiImpl
import com.peldedex.zentetro.data.remote.share.sharednotes.SharedNotesApiImpl
import com.peldedex.zentetro.data.remote.calendarnudge.SupabasePreCallContextSource
import com.peldedex.zentetro.data.remote.calendarnudge.PreCallBriefRepositoryImpl
import com.peldedex.zentetro.data.local.repository.feedback.DownscalingScreenshotProcessor
import com.peldedex.zentetro.data.remote.CustomPromptsApi
import com.peldedex.zentetro.data.remote.FavouriteInsightsApi
import com.peldedex.zentetro.data.remote.InsightPromptsApi
import com.peldedex.zentetro.data.remote.RecordingInsightsApi
import com.peldedex.zentetro.data.remote.UsageApi
import com.peldedex.zentetro.data.remote.UserProfilesApi
import com.peldedex.zentetro.data.remote.UserRecordingsApi
import com.peldedex.zentetro.data.remote.UserStatsApi
import com.peldedex.zentetro.data.remote.calendarnudge.PreCallContextSource
import com.peldedex.zentetro.data.remote.feedback.FeedbackApi
import com.peldedex.zentetro.data.remote.feedback.NoteFeedbackApi
import com.peldedex.zentetro.data.remote.google.GoogleAuthorizeUrlProvider
import com.peldedex.zentetro.data.remote.organization.OrganizationApi
import com.peldedex.zentetro.data.remote.outlook.AuthorizeUrlProvider
import com.peldedex.zentetro.data.remote.share.ShareApi
import com.peldedex.zentetro.data.remote.share.people.NotePeopleShareApi
import com.peldedex.zentetro.data.remote.share.sharednotes.NoteAccessApi
import com.peldedex.zentetro.data.remote.share.sharednotes.SharedNotesApi
import com.peldedex.zentetro.domain.folder.FolderFilingStore
import com.peldedex.zentetro.domain.repository.feedback.AppFeedbackRepository
import com.peldedex.zentetro.domain.repository.feedback.NoteFeedbackRepository
import com.peldedex.zentetro.domain.repository.feedback.ScreenshotProcessor
import com.peldedex.zentetro.domain.repository.remote.AccountApi
import com.peldedex.zentetro.domain.repository.remote.CalendarEventApi
import com.peldedex.zentetro.domain.repository.remote.CalendarNudgeApi
import com.peldedex.zentetro.domain.repository.remote.GoogleCalendarConnectionApi
import com.peldedex.zentetro.domain.repository.remote.LabelApi
import com.peldedex.zentetro.domain.repository.remote.OrphanCallLinkApi
import com.peldedex.zentetro.domain.repository.remote.OutlookConnectionApi
import com.peldedex.zentetro.domain.repository.remote.PlanLimitsRepository
import com.peldedex.zentetro.domain.repository.remote.PreCallBriefRepository
import com.peldedex.zentetro.domain.repository.remote.RecordingAttendeesApi
import com.peldedex.zentetro.domain.repository.remote.SalesAccountApi
import com.peldedex.zentetro.domain.usecase.features.notes.ObserveNoteRowsUseCase
import com.peldedex.zentetro.domain.usecase.features.notes.SearchNotesUseCase
import com.peldedex.zentetro.platform.meeting.MeetingRecordingContextProvider
import com.peldedex.zentetro.presentation.ui.features.planlimit.PlanLimitNotices
import androidx.compose.ui.text.intl.Locale
import com.peldedex.zentetro.data.local.repository.feedback.AppFeedbackRepositoryImpl
import com.peldedex.zentetro.domain.model.feedback.FeedbackClientInfo
import com.peldedex.zentetro.domain.model.feedback.feedbackDeviceLabel
import com.peldedex.zentetro.platform.deviceManufacturer
import com.peldedex.zentetro.platform.deviceModel
import com.peldedex.zentetro.platform.getPlatform
import com.peldedex.zentetro.platform.version.AppVersionProvider
import com.russhwolf.settings.Settings
import org.koin.core.module.Module
import org.koin.dsl.module

// Remote APIs plus the repositories and use cases built on them; all singletons
// except the organization API and the note-row use cases, which are factories.
internal fun Module.apiModuleDeclaration() {

    single<UserStatsApi> { UserStatsApiImpl(get()) }

    // Two dependencies are resolved by type. If both constructor parameters had the same type,
    // both would receive the same instance.
    single<UserRecordingsApi> { UserRecordingsApiImpl(get(), get()) }

    single<LabelApi> { LabelApiImpl(get()) }

    single<UserProfilesApi> { UserProfilesApiImpl(get()) }

    single<AccountApi> { AccountApiImpl(get()) }

    single<RecordingInsightsApi> { RecordingInsightsApiImpl(get()) }

    single<UsageApi> { UsageApiImpl(get()) }

    // Koin resolves each parameter by type, so changing their order in the constructor needs no
    // change here unless two of them share a type.
    single<PlanLimitsRepository> { PlanLimitsRepositoryImpl(get(), get()) }
    // No arguments are passed. Because this is a single, every consumer receives the same
    // PlanLimitNotices, so anything it holds is seen by all of them.
    single<PlanLimitNotices> { PlanLimitNotices() }

    // The share APIs here and below each take two injected dependencies, resolved independently by
    // their parameter types.
    single<ShareApi> { ShareApiImpl(get(), get()) }

    // Built fresh on every lookup.
    factory<OrganizationApi> { OrganizationApiImpl(get(), get()) }

    single<NotePeopleShareApi> { NotePeopleShareApiImpl(get(), get()) }

    single<NoteAccessApi> { NoteAccessApiImpl(get(), get()) }

    single<SharedNotesApi> { SharedNotesApiImpl(get(), get()) }

    // Registering the Outlook provider under AuthorizeUrlProvider lets the Google provider sit
    // under its own type, so neither binding overrides the other.
    single<AuthorizeUrlProvider> { OutlookAuthorizeUrlProviderImpl(get(), get()) }

    single<OutlookConnectionApi> {
        // The named arguments only set which parameter each value fills. Koin still chooses the
        // instance from that parameter's declared type, so authorizeUrlProvider receives whichever
        // binding matches its type.
        OutlookConnectionApiImpl(supabase = get(), authorizeUrlProvider = get(), httpClient = get())
    }

    single<CalendarEventApi> { CalendarEventApiImpl(get()) }

    single<GoogleAuthorizeUrlProvider> { GoogleAuthorizeUrlProviderImpl(get(), get()) }

    single<GoogleCalendarConnectionApi> {
        // The same rule applies here: this authorizeUrlProvider resolves by its declared type, not
        // by the neighbouring GoogleAuthorizeUrlProvider binding's position.
        GoogleCalendarConnectionApiImpl(supabase = get(), authorizeUrlProvider = get(), httpClient = get())
    }

    single<SalesAccountApi> { SalesAccountApiImpl(get()) }

    single<CalendarNudgeApi> { CalendarNudgeApiImpl(get()) }

    // The context source is bound to its Supabase-backed implementation. Code that asks for
    // PreCallContextSource receives this single instance.
    single<PreCallContextSource> { SupabasePreCallContextSource(get()) }

    // The single constructor argument is resolved by type when the repository is first requested.
    single<PreCallBriefRepository> { PreCallBriefRepositoryImpl(get()) }

    // This is built with no arguments and shared, so all callers see one context provider.
    single<MeetingRecordingContextProvider> { MeetingRecordingContextProvider() }

    // The filing store keeps its entries in the platform Settings.
    single<FolderFilingStore> { FolderFilingStore(get<Settings>()) }

    // As a factory, each injection site gets its own use case with three freshly resolved
    // dependencies, so no state is shared between holders.
    factory<ObserveNoteRowsUseCase> { ObserveNoteRowsUseCase(get(), get(), get()) }
    // No dependencies are needed, so each request simply creates a new instance.
    factory<SearchNotesUseCase> { SearchNotesUseCase() }

    single<OrphanCallLinkApi> { OrphanCallLinkApiImpl(get()) }

    single<RecordingAttendeesApi> { RecordingAttendeesApiImpl(get()) }

    single<FeedbackApi> { FeedbackApiImpl(get(), get()) }

    single<AppFeedbackRepository> {
        // The version provider is looked up once, when the singleton is created. The lambda below
        // captures that instance rather than re-resolving it.
        val versions = get<AppVersionProvider>()
        // Client info (version, OS, device, locale) attached to each report
        AppFeedbackRepositoryImpl(get()) {
            val platform = getPlatform()
            FeedbackClientInfo(
                "${versions.getVersionName()} (${versions.getBuildNumber()})",
                platform.os.name,
                feedbackDeviceLabel(deviceManufacturer(), deviceModel(), platform.name),
                runCatching { Locale.current.toLanguageTag() }.getOrDefault(""),
            )
        }
    }

    // This is a no-argument singleton, so one screenshot processor is shared by everything that
    // injects ScreenshotProcessor.
    single<ScreenshotProcessor> { DownscalingScreenshotProcessor() }

    // Unlike its neighbours, this binds the concrete InsightPromptsApi type to itself, with no
    // separate implementation class.
    single<InsightPromptsApi> { InsightPromptsApi(get()) }
    single<CustomPromptsApi> { CustomPromptsApiImpl(get()) }
    single<FavouriteInsightsApi> { FavouriteInsightsApiImpl(get()) }

    // The named argument pins the injected client to the supabaseClient parameter, while Koin
    // picks the instance by that parameter's type.
    single<NoteFeedbackApi> { NoteFeedbackApiImpl(supabaseClient = get()) }
    single<NoteFeedbackRepository> {
        // As with the app feedback repository, the version provider is resolved once and captured
        // by the appVersion lambda.
        val av = get<AppVersionProvider>()
        // The version and platform are passed as lambdas, so the repository reads them when it
        // invokes them rather than at registration. getPlatform() is called again on every
        // invocation.
        NoteFeedbackRepositoryImpl(
            api = get(),
            appVersion = { av.getVersionName() },
            platform = { getPlatform().os },
        )
    }
}

/*
 * Wires remote data access into Koin. Each binding maps an interface to its implementation and
 * builds it from shared infrastructure that the container resolves: SupabaseClient, HttpClient,
 * AccessTokenProvider, a CoroutineScope and IBillingRepository. Other modules loaded into the same
 * container must supply these. Most bindings are singles, built lazily on first lookup and then
 * reused, so a binding may depend on one declared further down. OrganizationApi is a factory
 * instead. PlanLimitsRepository and the two calendar connection APIs are built from other bindings
 * in this module.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.remote.AccountApiImpl
import com.peldedex.zentetro.data.remote.LabelApiImpl
import com.peldedex.zentetro.data.remote.PlanLimitsRepositoryImpl
import com.peldedex.zentetro.data.remote.RecordingInsightsApi
import com.peldedex.zentetro.data.remote.RecordingInsightsApiImpl
import com.peldedex.zentetro.data.remote.SalesAccountApiImpl
import com.peldedex.zentetro.data.remote.UsageApi
import com.peldedex.zentetro.data.remote.UsageApiImpl
import com.peldedex.zentetro.data.remote.UserProfilesApi
import com.peldedex.zentetro.data.remote.UserProfilesApiImpl
import com.peldedex.zentetro.data.remote.UserRecordingsApi
import com.peldedex.zentetro.data.remote.UserRecordingsApiImpl
import com.peldedex.zentetro.data.remote.UserStatsApi
import com.peldedex.zentetro.data.remote.UserStatsApiImpl
import com.peldedex.zentetro.data.remote.calendarnudge.CalendarNudgeApiImpl
import com.peldedex.zentetro.data.remote.calendarnudge.PreCallContextSource
import com.peldedex.zentetro.data.remote.calendarnudge.SupabasePreCallContextSource
import com.peldedex.zentetro.data.remote.chatproxy.AccessTokenProvider
import com.peldedex.zentetro.data.remote.google.GoogleAuthorizeUrlProvider
import com.peldedex.zentetro.data.remote.google.GoogleAuthorizeUrlProviderImpl
import com.peldedex.zentetro.data.remote.google.GoogleCalendarConnectionApiImpl
import com.peldedex.zentetro.data.remote.organization.OrganizationApi
import com.peldedex.zentetro.data.remote.organization.OrganizationApiImpl
import com.peldedex.zentetro.data.remote.outlook.AuthorizeUrlProvider
import com.peldedex.zentetro.data.remote.outlook.CalendarEventApiImpl
import com.peldedex.zentetro.data.remote.outlook.OutlookAuthorizeUrlProviderImpl
import com.peldedex.zentetro.data.remote.outlook.OutlookConnectionApiImpl
import com.peldedex.zentetro.data.remote.share.ShareApi
import com.peldedex.zentetro.data.remote.share.ShareApiImpl
import com.peldedex.zentetro.data.remote.share.people.NotePeopleShareApi
import com.peldedex.zentetro.data.remote.share.people.NotePeopleShareApiImpl
import com.peldedex.zentetro.data.remote.share.sharednotes.NoteAccessApi
import com.peldedex.zentetro.data.remote.share.sharednotes.NoteAccessApiImpl
import com.peldedex.zentetro.data.remote.share.sharednotes.SharedNotesApi
import com.peldedex.zentetro.data.remote.share.sharednotes.SharedNotesApiImpl
import com.peldedex.zentetro.domain.repository.remote.AccountApi
import com.peldedex.zentetro.domain.repository.remote.CalendarEventApi
import com.peldedex.zentetro.domain.repository.remote.CalendarNudgeApi
import com.peldedex.zentetro.domain.repository.remote.GoogleCalendarConnectionApi
import com.peldedex.zentetro.domain.repository.remote.LabelApi
import com.peldedex.zentetro.domain.repository.remote.OutlookConnectionApi
import com.peldedex.zentetro.domain.repository.remote.PlanLimitsRepository
import com.peldedex.zentetro.domain.repository.remote.SalesAccountApi
import com.peldedex.zentetro.presentation.ui.features.planlimit.PlanLimitNotices
import io.github.jan.supabase.SupabaseClient
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import org.koin.dsl.module

/**
 * Koin module that binds the remote API implementations and the repositories built on them.
 */
val apiModule = module {

    // Repositories
    single<UserStatsApi> {
        // The SupabaseClient is resolved from the container, so every Supabase-backed API receives
        // whatever instance that binding provides. If no loaded module binds it, the first lookup
        // of this API throws a Koin resolution error.
        val supabaseClient = get<SupabaseClient>()
        UserStatsApiImpl(supabaseClient)
    }

    single<UserRecordingsApi> {
        val supabaseClient = get<SupabaseClient>()
        // This is the only API here that is given a CoroutineScope. Any work it launches on that
        // scope is tied to the scope's lifetime, not to a caller's.
        UserRecordingsApiImpl(supabaseClient, get<CoroutineScope>())
    }

    single<LabelApi> {
        val supabaseClient = get<SupabaseClient>()
        LabelApiImpl(supabaseClient)
    }

    single<UserProfilesApi> {
        val supabaseClient = get<SupabaseClient>()
        UserProfilesApiImpl(supabaseClient)
    }

    single<AccountApi> {
        val supabaseClient = get<SupabaseClient>()
        AccountApiImpl(supabaseClient)
    }

    single<RecordingInsightsApi> {
        val supabaseClient = get<SupabaseClient>()
        RecordingInsightsApiImpl(supabaseClient)
    }

    single<UsageApi> {
        val supabaseClient = get<SupabaseClient>()
        UsageApiImpl(supabaseClient)
    }

    single<PlanLimitsRepository> {
        // This binding resolves the UsageApi single declared above plus the billing repository
        // from another module. Because singles are created on first request, the order of
        // declarations within the module does not matter.
        PlanLimitsRepositoryImpl(get<UsageApi>(), get<IBillingRepository>())
    }

    // PlanLimitNotices takes no dependencies. Because it is a single, every consumer that injects
    // it receives the same instance.
    single { PlanLimitNotices() }

    // Share feature API
    single<ShareApi> {
        val httpClient = get<HttpClient>()
        val supabaseClient = get<SupabaseClient>()
        // Unlike the Supabase-only APIs above, this one is given both the HTTP client and the
        // Supabase client.
        ShareApiImpl(httpClient, supabaseClient)
    }

    // Organization API, created anew on each lookup.
    factory<OrganizationApi> {
        val httpClient = get<HttpClient>()
        val supabaseClient = get<SupabaseClient>()
        // Because this is a factory, each injection point or get call builds a separate
        // OrganizationApiImpl. Only the clients it is built from come from the container's own
        // bindings.
        OrganizationApiImpl(httpClient, supabaseClient)
    }

    // Note people-share API, authenticated through the access-token provider.
    single<NotePeopleShareApi> {
        val httpClient = get<HttpClient>()
        // Requests made through this API are authenticated via the AccessTokenProvider binding
        // rather than the Supabase client. It therefore fails to resolve if no module binds a
        // provider.
        NotePeopleShareApiImpl(httpClient, get<AccessTokenProvider>())
    }

    // Note access and shared-notes APIs, authenticated through the access-token provider.
    single<NoteAccessApi> {
        // This binding takes the same pair of dependencies as the people-share API.
        NoteAccessApiImpl(get<HttpClient>(), get<AccessTokenProvider>())
    }

    single<SharedNotesApi> {
        SharedNotesApiImpl(get<HttpClient>(), get<AccessTokenProvider>())
    }

    // Outlook calendar: the authorize-URL provider plus the connection API that uses it.
    single<AuthorizeUrlProvider> {
        // The provider is bound under the plain AuthorizeUrlProvider type. Any lookup of that type
        // gets this Outlook implementation.
        OutlookAuthorizeUrlProviderImpl(get<HttpClient>(), get<SupabaseClient>())
    }
    single<OutlookConnectionApi> {
        // The connection API receives the authorize-URL provider single declared just above,
        // resolved by its interface type.
        OutlookConnectionApiImpl(get<SupabaseClient>(), get<AuthorizeUrlProvider>(), get<HttpClient>())
    }

    // Outlook calendar event API.
    single<CalendarEventApi> {
        CalendarEventApiImpl(get<SupabaseClient>())
    }

    // Google Calendar: the authorize-URL provider plus the connection API that uses it.
    single<GoogleAuthorizeUrlProvider> {
        // Google's provider has its own interface type, so it does not collide with the Outlook
        // binding of AuthorizeUrlProvider.
        GoogleAuthorizeUrlProviderImpl(get<HttpClient>(), get<SupabaseClient>())
    }
    single<GoogleCalendarConnectionApi> {
        // This binding is built from the same three dependencies as the Outlook connection API,
        // with the Google provider in place of the Outlook one.
        GoogleCalendarConnectionApiImpl(get<SupabaseClient>(), get<GoogleAuthorizeUrlProvider>(), get<HttpClient>())
    }

    single<SalesAccountApi> {
        SalesAccountApiImpl(get<SupabaseClient>())
    }

    // Pre-call calendar nudges.
    single<CalendarNudgeApi> {
        // This API is built from the Supabase client alone.
        CalendarNudgeApiImpl(get<SupabaseClient>())
    }

    single<PreCallContextSource> {
        // Consumers depend only on PreCallContextSource. Changing the implementation on this line
        // changes the context source for all of them.
        SupabasePreCallContextSource(get<SupabaseClient>())
    }

}

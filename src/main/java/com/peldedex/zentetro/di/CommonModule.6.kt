/*
 * Builds the app's shared dependency graph as a Koin module: a JSON-aware HTTP client,
 * Supabase-backed services, remote data sources, one local database with its DAOs, and the
 * repositories that combine them. Each single is created on first lookup and then reused, while
 * each DAO line is a factory that runs again for every request. Dependencies pass through get(),
 * which Koin resolves by the expected parameter type, so repositories join local DAOs with remote
 * services without naming implementations. The order of declarations in the block does not matter,
 * because nothing is built until it is first looked up; a missing binding or a cycle fails only at
 * that moment.
 */
package com.peldedex.zentetro.di

import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.realtime.RecordingRealtimeCoordinator
import com.peldedex.zentetro.domain.account.OrganizationBootstrapper
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.repository.local.insight.CustomPromptRepository
import com.peldedex.zentetro.domain.repository.local.insight.InsightRepository
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.repository.local.stats.UserStatsRepository
import com.peldedex.zentetro.domain.repository.remote.PlanLimitsRepository
import com.peldedex.zentetro.domain.repository.share.ShareRepository
import com.peldedex.zentetro.domain.usecase.attendee.SyncRecordingAttendeesUseCase
import com.peldedex.zentetro.domain.usecase.features.notes.ObserveNoteRowsUseCase
import com.peldedex.zentetro.domain.usecase.features.notes.SearchNotesUseCase
import com.peldedex.zentetro.domain.usecase.features.record.RequestFullTranscriptionUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.CompleteTipUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.CheckFeatureAccessUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.ConsumeUsageUseCase
import com.peldedex.zentetro.domain.usecase.organization.ObserveSharedRecordingsUseCase
import com.peldedex.zentetro.platform.audio.AudioPlayer
import com.peldedex.zentetro.platform.export.AudioExportManager
import com.peldedex.zentetro.platform.export.PdfExporter
import com.peldedex.zentetro.platform.fileshare.FileShareReceiver
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.presentation.overlay.OverlayCoordinator
import com.peldedex.zentetro.presentation.ui.features.home.HomeViewModel
import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.DEFAULT
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.Dispatchers
import org.koin.core.module.Module
import org.koin.dsl.module

/*
 * Common Koin module
 */

val commonModule = module {
    single<HttpClient> {
        HttpClient{
            install(ContentNegotiation){
                // The JSON settings favour tolerant decoding. ignoreUnknownKeys lets responses
                // carry fields the models lack without throwing, isLenient accepts relaxed syntax
                // such as unquoted strings, and prettyPrint only changes the layout of bodies this
                // client encodes.
                json(kotlinx.serialization.json.Json {
                    ignoreUnknownKeys = true
                    prettyPrint = true;
                    isLenient = true
                })
            }
            install(Logging){
                logger = Logger.DEFAULT
                // LogLevel.INFO logs the method, URL and status of each request and response,
                // without headers or bodies.
                level = LogLevel.INFO
            }
        }
    }

    /**
     * Definición base para SupabaseHttpClient compartido.
     */
    single<SupabaseHttpClient> {
        // supabaseClient is resolved from the graph, and because this is a single, every dependent
        // of SupabaseHttpClient shares one instance.
        SupabaseHttpClient(supabaseClient = get())
    }

    // Supabase services
    single<AuthService> {
        // This has no constructor arguments, so unlike the other services it draws nothing from
        // this graph.
        AuthServiceImpl()
    }

    single<UsersService>{
        // This service and the ones below all receive remoteClient by the same typed lookup, so
        // changing the binding for that type changes every one of them at once.
        UsersServiceImpl(remoteClient = get())
    }

    single<RecordingsService>{
        RecordingsServiceImpl(remoteClient = get())
    }

    single<TranscriptionsService> {
        TranscriptionsServiceImpl(remoteClient = get())
    }

    single<InsightsService> {
        InsightsServiceImpl(remoteClient = get())
    }

    single<AttachmentsService> {
        AttachmentsServiceImpl(remoteClient = get())
    }

    single<AttendeesService> {
        AttendeesServiceImpl(remoteClient = get())
    }

    single<OrganizationsService> {
        OrganizationsServiceImpl(remoteClient = get())
    }

    single<OrganizationMembersService> {
        OrganizationMembersServiceImpl(remoteClient = get())
    }

    single<OrganizationInvitationsService> {
        OrganizationInvitationsServiceImpl(remoteClient = get())
    }

    single<OrgSharingService> {
        OrgSharingServiceImpl(remoteClient = get())
    }

    single<SubscriptionsService> {
        SubscriptionsServiceImpl(remoteClient = get())
    }

    single<BillingEventsService> {
        BillingEventsServiceImpl(remoteClient = get())
    }

    single<FeatureUsageService> {
        FeatureUsageServiceImpl(remoteClient = get())
    }

    single<NoteFeatureFlagsService> {
        NoteFeatureFlagsServiceImpl(remoteClient = get())
    }

    // Repositorios remotos compartidos
    single<RemoteAuthRepository> {
        RemoteAuthRepositoryImpl(authService = get())
    }

    single<RealtimeCoordinator> {
        // Because this coordinator is a single, the recording coordinator below and the billing
        // repository reuse this exact instance.
        RealtimeCoordinatorImpl(authService = get(), supabaseClient = get())
    }

    single<RecordingRealtimeCoordinator> {
        // This wraps the shared RealtimeCoordinator rather than creating its own.
        RecordingRealtimeCoordinatorImpl(coordinator = get())
    }

    single<PlanLimitsRemoteDataSource> {
        PlanLimitsRemoteDataSourceImpl()
    }

    single<PlanLimitsRepository> {
        // dao resolves to a fresh planLimitDao from the factories below, and remoteDataSource
        // resolves to the single PlanLimitsRemoteDataSource above.
        PlanLimitsRepositoryImpl(
            dao = get(),
            remoteDataSource = get(),
        )
    }

    single<PlanCatalogRepository> {
        // The remote data source is constructed inline rather than bound in Koin, so no other
        // definition can inject it and it cannot be swapped through the module. The insight
        // catalog below follows the same pattern.
        PlanCatalogRepositoryImpl(
            dao = get(),
            remoteDataSource = PlanCatalogRemoteDataSourceImpl(),
        )
    }


    single<InsightCatalogRepository> {
        InsightCatalogRepositoryImpl(
            dao = get(),
            remoteDataSource = InsightCatalogRemoteDataSourceImpl(),
        )
    }

    single<StorageDataSource>{
        StorageDataSourceImpl(remoteClient = get())
    }

    single<FeedbackRemoteDataSource> {
        FeedbackRemoteDataSourceImpl(remoteClient = get())
    }

    single<WhatsNewRemoteDataSource> {
        WhatsNewRemoteDataSourceImpl(remoteClient = get())
    }

    single<DeviceRemoteRepository> {
        // The explicit get<KeyValueStorage>() fixes the lookup to that type instead of inferring
        // it from the parameter.
        DeviceRemoteRepository(
            authService = get(),
            keyValueStorage = get<KeyValueStorage>(),
        )
    }

    single<AttendeesRemoteDataSource> {
        AttendeesRemoteDataSourceImpl(attendeesService = get())
    }

    single<AIRemoteDataSource> {
        AIRemoteDataSourceImpl()
    }

    // Single local database
    single<ZenteTroDatabase> {
        // The database is built once, on first lookup. BundledSQLiteDriver uses the SQLite build
        // that ships with the androidx library instead of the system copy, and
        // setQueryCoroutineContext(Dispatchers.Default) runs query work on the Default dispatcher.
        getDatabaseBuilder()
            .setDriver(BundledSQLiteDriver())
            .setQueryCoroutineContext(Dispatchers.Default)
            .build()
    }

    // factory re-queries the database for each injection. The single ZenteTroDatabase is shared, so
    // every DAO instance reads the same underlying connection pool.
    factory { (get<ZenteTroDatabase>()).accountDao() }
    factory { (get<ZenteTroDatabase>()).attendeeDao() }
    factory { (get<ZenteTroDatabase>()).planCatalogDao() }
    factory { (get<ZenteTroDatabase>()).insightCatalogDao() }
    factory { (get<ZenteTroDatabase>()).planLimitDao() }
    factory { (get<ZenteTroDatabase>()).userStatsDao() }
    factory { (get<ZenteTroDatabase>()).billingDao() }
    factory { (get<ZenteTroDatabase>()).recordingsDao() }
    factory { (get<ZenteTroDatabase>()).transcriptionDao() }
    factory { (get<ZenteTroDatabase>()).insightDao() }
    factory { (get<ZenteTroDatabase>()).folderDao() }
    factory { (get<ZenteTroDatabase>()).pendingActionDao() }
    factory { (get<ZenteTroDatabase>()).keyValueStorageDao() }
    factory { (get<ZenteTroDatabase>()).missingDataMarkerDao() }
    factory { (get<ZenteTroDatabase>()).deviceIdDao() }

    // OrganizationBootstrapper is registered under its own class with no interface, so consumers
    // must request that class; its accountDao is a fresh factory DAO.
    single { OrganizationBootstrapper(authService = get(), accountDao = get()) }

    single<AccountRepository> {
        AccountRepository(
            authService = get(),
            accountDao = get(),
        )
    }

    single<DeviceIdRepository> {
        // Resolving this repository also pulls in DeviceRemoteRepository and, through it,
        // KeyValueStorage, so that whole chain must be resolvable on first use.
        DeviceIdRepository(
            deviceIdDao = get(),
            deviceRemoteRepository = get(),
        )
    }

    single<IBillingRepository> {
        // Billing has the most dependencies in the module: the billing and account DAOs, both plan
        // repositories, the auth service and the shared realtime coordinator. Koin throws at the
        // first billing request if any of them cannot be resolved.
        IBillingRepository(
            billingDao = get(),

            planCatalogRepository = get(),
            planLimitsRepository = get(),

            accountDao = get(),
            authService = get(),
            realtimeCoordinator = get(),
        )
    }

    single<AttendeesRepository> {
        // Both arguments are resolved by type from the definitions above, and the attendee DAO is
        // a new factory instance for each build.
        AttendeesRepository(
            invitationsService = get(),
            attendeesDao = get(),
        )
    }

}


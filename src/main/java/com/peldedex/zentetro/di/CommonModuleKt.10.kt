/*
 * Wires shared services into Koin: a coroutine-scope factory, one Supabase client, and builder
 * functions that each take a Koin Scope and pull their dependencies from it with get(). The
 * Supabase client is central, because the HTTP client and the attendee source are both built on
 * it. Because Koin resolves lazily, the Supabase declaration only needs to be loaded in the
 * container by the time these builders run. Repositories combine the local ZenteTroDatabase with
 * remote APIs.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.BuildKonfig
import com.peldedex.zentetro.data.local.datasource.attendee.RecordingAttendeeLocalSource
import com.peldedex.zentetro.data.local.repository.attendee.RecordingAttendeeRepositoryImpl
import com.peldedex.zentetro.data.local.repository.attendee.SyncedRecordingFilterImpl
import com.peldedex.zentetro.data.local.repository.share.SharedWithMeRepositoryImpl
import com.peldedex.zentetro.data.remote.S3Api
import com.peldedex.zentetro.data.remote.S3ApiImpl
import com.peldedex.zentetro.data.remote.attendee.RecordingAttendeesSource
import com.peldedex.zentetro.data.remote.attendee.SupabaseRecordingAttendeesSource
import com.peldedex.zentetro.data.remote.auth.installSupabaseAuthRetry
import com.peldedex.zentetro.data.remote.share.sharednotes.SharedNotesApi
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.repository.attendee.RecordingAttendeeRepository
import com.peldedex.zentetro.domain.repository.attendee.SyncedRecordingFilter
import com.peldedex.zentetro.domain.repository.share.SharedWithMeRepository
import com.peldedex.zentetro.navigation.AppDeeplinkHelper
import com.peldedex.zentetro.platform.network.Konnectivity
import com.peldedex.zentetro.platform.network.networkConnectivity
import com.peldedex.zentetro.platform.providerauth.installPlatformUrlLauncher
import com.peldedex.zentetro.platform.share.SharedNoteAudioDirectory
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.FlowType
import io.github.jan.supabase.compose.auth.ComposeAuth
import io.github.jan.supabase.compose.auth.appleNativeLogin
import io.github.jan.supabase.compose.auth.googleNativeLogin
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.logging.LogLevel
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.realtime.Realtime
import io.ktor.client.HttpClient
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okio.FileSystem
import org.koin.core.module.Module
import org.koin.dsl.module
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

/**
 * Registered as a factory, so every injection gets a new scope. The SupervisorJob stops one failed
 * child coroutine from cancelling its siblings. Nothing here cancels the scope, so each consumer
 * manages its lifetime.
 */
internal fun Module.coroutineScopeDeclaration() {
    factory { CoroutineScope(SupervisorJob() + Dispatchers.Default) }
}

/**
 * Declared as single, so the container shares one client and with it one auth session and one
 * Realtime connection. AppDeeplinkHelper is fetched before the builder runs, so it must be
 * resolvable when the client is first requested.
 */
internal fun Module.supabaseModuleDeclaration() {
    single<SupabaseClient> {
        val appDeeplinkHelper = get<AppDeeplinkHelper>()
        createSupabaseClient(
            BuildKonfig.SUPABASE_PROJECT_URL,
            BuildKonfig.SUPABASE_ANON_KEY
        ) {
            // Calls that take longer than 60 seconds time out. After a dropped Realtime socket,
            // the client waits 20 seconds before reconnecting.
            requestTimeout = 60.seconds
            defaultLogLevel = LogLevel.DEBUG
            install(Postgrest)
            install(Realtime) {
                reconnectDelay = 20.seconds
            }
            install(Auth) {
                // With PKCE, the session comes from exchanging a code after the redirect. The
                // scheme and host below form the deep link the provider redirects to, so they must
                // match what the platform routes back into the app.
                flowType = FlowType.PKCE
                scheme = "login-callback"
                host = "parrotnotes"
                // The callback URL reported by the platform launcher is passed to
                // AppDeeplinkHelper instead of being handled here.
                installPlatformUrlLauncher { callbackUrl ->
                    appDeeplinkHelper.updateDeeplinkUri(callbackUrl)
                }
            }
            install(ComposeAuth) {
                // Native Google sign-in is given the web OAuth client id as its server client id,
                // while Apple native login uses defaults.
                googleNativeLogin(
                    serverClientId = BuildKonfig.WEB_OAUTH_GOOGLE_CLIENT_ID
                )
                appleNativeLogin()
            }
        }
    }
}

/**
 * Resolving the Supabase client here means that building the HTTP client also forces the single
 * Supabase client to be created.
 */
internal fun createHttpClient(scope: Scope, params: ParametersHolder): HttpClient = with(scope) {
    // The Supabase client is passed in so that requests to SUPABASE_PROJECT_URL are retried
    // with its auth; requests to URLs outside matchUrlPrefixes are not covered by this retry.
    installSupabaseAuthRetry(
        client = httpClient,
        supabaseClient = get(),
        matchUrlPrefixes = listOf(BuildKonfig.SUPABASE_PROJECT_URL),
    )
}
internal fun createFileSystem(scope: Scope, params: ParametersHolder): FileSystem = with(scope) { FileSystem.SYSTEM }
internal fun createKonnectivity(scope: Scope, params: ParametersHolder): Konnectivity = with(scope) { networkConnectivity() }
/**
 * The three untyped get() calls are resolved from the parameter types of the S3ApiImpl
 * constructor, so each type needs a matching definition.
 */
internal fun createS3Api(scope: Scope, params: ParametersHolder): S3Api = with(scope) { S3ApiImpl(get(), get(), get()) }
internal fun createSharedWithMeRepository(scope: Scope, params: ParametersHolder): SharedWithMeRepository = with(scope) {
    SharedWithMeRepositoryImpl(
        get<ZenteTroDatabase>(),
        api = get<SharedNotesApi>(),
        flagsProvider = get<NoteFeatureFlagsProvider>(),
        httpClient = get(),
        fileSystem = get(),
        audioDirectory = get<SharedNoteAudioDirectory>(),
    )
}
internal fun createRecordingAttendeesSource(scope: Scope, params: ParametersHolder): RecordingAttendeesSource = with(scope) {
    SupabaseRecordingAttendeesSource(get<SupabaseClient>())
}
/**
 * With no declared return type, the definition is registered under the inferred
 * RecordingAttendeeLocalSource type.
 */
internal fun createRecordingAttendeeLocalSource(scope: Scope, params: ParametersHolder) = with(scope) { RecordingAttendeeLocalSource(get<ZenteTroDatabase>()) }
internal fun createRecordingAttendeeRepository(scope: Scope, params: ParametersHolder): RecordingAttendeeRepository = with(scope) {
    RecordingAttendeeRepositoryImpl(get(), get(), get())
}
/**
 * Built from the local database alone, with no remote dependency.
 */
internal fun createSyncedRecordingFilter(scope: Scope, params: ParametersHolder): SyncedRecordingFilter = with(scope) {
    SyncedRecordingFilterImpl(get<ZenteTroDatabase>())
}

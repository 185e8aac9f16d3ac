/*
 * Registers the desktop implementations of the app's platform services in a Koin module and builds
 * one shared Ktor HTTP client on the OkHttp engine. Most bindings create a class with no
 * arguments, while billing, updates, analytics and the meeting widget pull their constructor
 * arguments from the same graph through get(). A few interfaces are bound to stub or no-op
 * objects. The client turns off call, read and write timeouts but keeps a 30-second connect limit.
 * Its JSON decoding tolerates fields it does not recognise.
 */
package com.peldedex.zentetro.di

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.AppsflyerAnalyticsHelper
import com.peldedex.zentetro.analytics.GA4AnalyticsHelper
import com.peldedex.zentetro.analytics.StubAppsflyerAnalyticsHelper
import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.data.local.datasource.setting.SettingsFactory
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.StripeWebBillingRepository
import com.peldedex.zentetro.data.remote.DesktopReleasesApi
import com.peldedex.zentetro.data.remote.DesktopSubscriptionApi
import com.peldedex.zentetro.data.remote.DesktopUpdateChecker
import com.peldedex.zentetro.data.remote.DesktopWebCheckoutApi
import com.peldedex.zentetro.data.remote.SubscriptionStatusSource
import com.peldedex.zentetro.data.remote.WebCheckoutGateway
import com.peldedex.zentetro.domain.repository.remote.UpdateChecker
import com.peldedex.zentetro.platform.DatabaseDriverFactory
import com.peldedex.zentetro.platform.MicrophoneChecker
import com.peldedex.zentetro.platform.MultiplatformSettingsWrapper
import com.peldedex.zentetro.platform.NotificationsManager
import com.peldedex.zentetro.platform.ads.AdMobController
import com.peldedex.zentetro.platform.ads.NoOpAdMobController
import com.peldedex.zentetro.platform.audio.AudioPlayer
import com.peldedex.zentetro.platform.detection.MicrophoneActivityDetector
import com.peldedex.zentetro.platform.download.BackgroundDownloadManager
import com.peldedex.zentetro.platform.email.EmailManager
import com.peldedex.zentetro.platform.email.MailComposer
import com.peldedex.zentetro.platform.export.AudioExportManager
import com.peldedex.zentetro.platform.export.DocxExporter
import com.peldedex.zentetro.platform.export.PdfExporter
import com.peldedex.zentetro.platform.filepicker.FilePickerManager
import com.peldedex.zentetro.platform.fileshare.FileShareReceiver
import com.peldedex.zentetro.platform.launch.DesktopLaunchAtLoginManager
import com.peldedex.zentetro.platform.rate.RateManager
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.platform.record.SpeechRecognizerManager
import com.peldedex.zentetro.platform.security.SecureKeyStorage
import com.peldedex.zentetro.platform.share.FileShareManager
import com.peldedex.zentetro.platform.share.ShareManager
import com.peldedex.zentetro.platform.share.SharedNoteAudioDirectory
import com.peldedex.zentetro.platform.shortcuts.ShortcutsManager
import com.peldedex.zentetro.platform.shortcuts.UnsupportedShortcutsManager
import com.peldedex.zentetro.platform.subscription.SubscriptionManager
import com.peldedex.zentetro.platform.update.AppUpdater
import com.peldedex.zentetro.platform.upload.BackgroundUploadManager
import com.peldedex.zentetro.platform.version.AppVersionProvider
import com.peldedex.zentetro.presentation.ui.features.meetingwidget.MeetingWidgetDraft
import com.peldedex.zentetro.presentation.ui.features.meetingwidget.MeetingWidgetViewModel
import com.russhwolf.settings.Settings
import com.russhwolf.settings.coroutines.FlowSettings
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.koin.dsl.module
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Each single is built lazily the first time it is resolved and then reused, so the order of
 * declarations here does not matter; get() looks up the constructor argument by its type when the
 * instance is created.
 */
fun platformModule() = module {
    // Two separate settings objects are bound, a plain Settings and a coroutine-based
    // FlowSettings, each from its own factory.
    single<Settings> { MultiplatformSettingsWrapper().createSettings() }
    single<FlowSettings> { SettingsFactory().createSettings() }
    single { NotificationsManager() }
    // UnsupportedShortcutsManager is referenced without a constructor call, so this binds that one
    // object itself.
    single<ShortcutsManager> { UnsupportedShortcutsManager }
    single { DatabaseDriverFactory() }
    single { AudioRecordingManager() }
    single { SpeechRecognizerManager() }
    single { MicrophoneChecker() }
    single { EmailManager() }
    single { MailComposer() }
    single { ShareManager() }
    single { AudioPlayer() }
    // Shared note audio goes under ZenteTro/cache/shared in the user's home directory, e.g.
    // /home/alex/ZenteTro/cache/shared.
    single { SharedNoteAudioDirectory { File(System.getProperty("user.home"), "ZenteTro/cache/shared").absolutePath } }
    single { AudioExportManager() }
    single { PdfExporter() }
    single { DocxExporter() }
    single { FileShareManager() }
    single { FilePickerManager() }
    single { FileShareReceiver() }
    single { AppVersionProvider() }
    single { BackgroundUploadManager() }
    single { BackgroundDownloadManager() }
    single { RateManager() }
    single { SubscriptionManager() }
    // The one constructor argument is resolved by type from the loaded modules, so a binding for
    // it must exist before analytics is first requested.
    single<AnalyticsHelper> { GA4AnalyticsHelper(get()) }
    // Desktop binds stubs for Appsflyer and ads, so code asking for these types still resolves.
    single<AppsflyerAnalyticsHelper> { StubAppsflyerAnalyticsHelper() }
    single { UnifiedAnalyticsHelper() }
    single<AdMobController> { NoOpAdMobController() }
    // Desktop billing: Stripe web checkout, subscription status read through Supabase.
    single { DesktopSubscriptionApi(get()) }
    // Resolves the DesktopSubscriptionApi single above instead of building a new one, so both
    // types share one instance.
    single<SubscriptionStatusSource> { get<DesktopSubscriptionApi>() }
    single<WebCheckoutGateway> { DesktopWebCheckoutApi(get(), get()) }
    // The five arguments are matched by the parameter types of StripeWebBillingRepository, such as
    // the checkout gateway and the status source bound above.
    single<IBillingRepository> { StripeWebBillingRepository(get(), get(), get(), get(), get()) }
    single { SecureKeyStorage() }
    single { DesktopReleasesApi(get()) }
    single<UpdateChecker> { DesktopUpdateChecker(get()) }
    single { AppUpdater() }
    single { DesktopLaunchAtLoginManager() }
    single { MicrophoneActivityDetector() }
    // Desktop-only meeting widget view model with its draft autosave.
    single {
        // Bound as a single, so one view model lives for the life of the Koin container and every
        // screen that injects it shares one state. The draft object is built inline, so it cannot
        // be injected on its own, and it receives the current Koin scope through this.
        MeetingWidgetViewModel(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            MeetingWidgetDraft(
                get(),
                CommonModuleDesktopPlatformModuleClosure1x39x1(this),
            ),
        )
    }
}

/**
 * Gives callers the OkHttp engine factory so clients they build use the same engine as httpClient.
 */
fun getEngine(): HttpClientEngineFactory<*> = OkHttp

/**
 * Top-level value, created once when this file's members are first used and shared by every
 * caller.
 */
val httpClient =
    HttpClient(OkHttp) {
        engine {
            config {
                connectTimeout(30, TimeUnit.SECONDS)
                // In OkHttp, zero means no limit, so long uploads, downloads and streamed
                // responses are not cut off; only connecting is bounded, at 30 seconds.
                callTimeout(0, TimeUnit.MILLISECONDS)
                readTimeout(0, TimeUnit.MILLISECONDS)
                writeTimeout(0, TimeUnit.MILLISECONDS)
                retryOnConnectionFailure(true)
                // Sends pings every 30 seconds on HTTP/2 and WebSocket connections so idle ones
                // are kept open.
                pingInterval(30, TimeUnit.SECONDS)
            }
        }
        install(ContentNegotiation) {
            json(
                Json {
                    // Server fields that the data classes do not declare are skipped instead of
                    // failing the decode.
                    ignoreUnknownKeys = true
                    isLenient = true
                    prettyPrint = false
                },
            )
        }
        install(HttpTimeout) {
            // Leaving all three null sets no client-wide limit, so the OkHttp settings above
            // apply; installing the plugin still lets a single request set its own limits in a
            // timeout block.
            requestTimeoutMillis = null
            connectTimeoutMillis = null
            socketTimeoutMillis = null
        }
    }

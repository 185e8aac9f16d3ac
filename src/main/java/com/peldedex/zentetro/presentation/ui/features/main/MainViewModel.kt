/*
 * Main-screen view model that turns UI events into State updates and one-shot Effects, and keeps
 * State in step with many background sources. The init block starts separate coroutines in
 * screenModelScope that collect session status, theme, onboarding, preference flags, billing
 * readiness and errors, FCM and Appsflyer ids, connectivity and an update check. Remote config is
 * fetched when an entry point is set and on later sign-in changes; it fills State, the tips sink
 * and top-level recording limits. The entry point, the subscription flag and remote config values
 * are shared through currentState and feed the hard paywall and winback offer decisions. The
 * privacy-capture dialog and in-app update flow keep their progress in State.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import com.peldedex.zentetro.BuildKonfig
import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.analytics.logCallRecordingGuideFinished
import com.peldedex.zentetro.analytics.logCallRecordingGuideOpened
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.remote.UserStatsApi
import com.peldedex.zentetro.domain.model.AppRemoteConfig
import com.peldedex.zentetro.domain.model.RemoteConfigKey
import com.peldedex.zentetro.domain.model.tips.TipId
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.repository.local.insight.InsightPromptRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.repository.local.usage.UsageRepository
import com.peldedex.zentetro.domain.repository.remote.UpdateChecker
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.domain.usecase.features.main.GetAppRemoteConfigUseCase
import com.peldedex.zentetro.domain.usecase.features.main.GetAppThemeUseCase
import com.peldedex.zentetro.domain.usecase.features.main.GetOnboardingStateUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.CompleteTipUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.MigrateLegacyTipsUseCase
import com.peldedex.zentetro.platform.getPlatform
import com.peldedex.zentetro.platform.appsflyer.AppsflyerIdProvider
import com.peldedex.zentetro.platform.fcm.FcmTokenProvider
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.platform.network.Konnectivity
import com.peldedex.zentetro.platform.record.utils.FREE_USER_MAX_TOTAL_RECORDING_DURATION_MINUTES
import com.peldedex.zentetro.platform.record.utils.MAX_RECORDING_DURATION_SECONDS_FREE
import com.peldedex.zentetro.platform.record.utils.MAX_RECORDING_DURATION_SECONDS_PREMIUM
import com.peldedex.zentetro.platform.update.AppUpdater
import com.peldedex.zentetro.presentation.model.ResourceUiState
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.overlay.TipsConfigSink
import com.peldedex.zentetro.presentation.ui.features.main.MainContract.Effect
import com.peldedex.zentetro.presentation.ui.features.main.MainContract.EntryPoint
import com.peldedex.zentetro.presentation.ui.features.main.MainContract.Event
import com.peldedex.zentetro.presentation.ui.features.main.MainContract.State
import io.github.aakira.napier.Napier
import io.github.jan.supabase.auth.status.SessionStatus
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Several dependencies are internal rather than private, so code elsewhere in the module, such as
 * the collectors this class hands itself to, can reach them through the instance.
 */
class MainViewModel(
    private val getAppThemeUseCase: GetAppThemeUseCase,
    private val getOnboardingStateUseCase: GetOnboardingStateUseCase,
    internal val billingRepository: IBillingRepository,
    private val getAppRemoteConfigUseCase: GetAppRemoteConfigUseCase,
    internal val preferencesRepository: UserPreferencesRepository,
    internal val accountRepository: AccountRepository,
    private val networkConnection: Konnectivity,
    internal val settingsRepository: SettingsRepository,
    private val updateChecker: UpdateChecker,
    internal val appUpdater: AppUpdater,
    internal val usageRepository: UsageRepository,
    private val insightPromptRepository: InsightPromptRepository,
    private val userStatsApi: UserStatsApi,
    private val getUserIdUseCase: GetUserIdUseCase,
    private val recordRepository: RecordRepository,
    private val analyticsHelper: UnifiedAnalyticsHelper,
    private val firebaseAnalytics: AnalyticsHelper,
    internal val migrateLegacyTips: MigrateLegacyTipsUseCase,
    private val completeTip: CompleteTipUseCase,
    private val tipsConfigSink: TipsConfigSink,
): BaseViewModel<Event, State, Effect>() {

    /**
     * Holds the current local FCM token observer so that setting an entry point again can cancel
     * it before starting a new one, leaving at most one such collector running.
     */
    private var localFcmObserver: Job? = null
    /**
     * Makes sure the home timeline variant is sent to analytics once per instance, even though
     * getAppRemoteConfig runs on every entry point change and on later sign-in changes.
     */
    private var homeTimelineVariantLogged = false

    /**
     * Each call below starts its own coroutine, so init returns at once and the observers run side
     * by side; their order here does not set the order in which they first emit.
     */
    init {
        migrateLegacyTipsOnEverySignIn()
        // Remote config is not fetched directly in init; the first fetch comes from SetEntryPoint,
        // and this observer covers later user changes.
        refetchRemoteConfigOnEverySignIn()
        getAppTheme()
        getOnboardingState()
        checkGuidedRecordingShown()
        observeCallRecordingMenuSeen()

        setupRevenuecat()
        observeUserSubs()
        observeRevenueCatErrors()
        observeFcmRegistrationToken()
        observeAppsflyerId()
        observeConnectivity()
        checkForAppUpdate()
        initializeUsageTracking()
        syncInsightPrompts()
    }

    private companion object {
        const val SIGNED_OUT = ""
    }

    // Runs the legacy tips migration once at start and again every time the sign-in status changes.
    private fun migrateLegacyTipsOnEverySignIn() {
        screenModelScope.launch {
            // Runs the migration once before the session flow is collected, so it happens even if
            // the session flow never emits.
            migrateLegacyTips()
            try {
                // The status is reduced to a signed-in Boolean and de-duplicated, so the migration
                // runs for the first value and then only when the user signs in or out, not on
                // every session refresh.
                accountRepository.getSessionStatus()
                    .map { it is SessionStatus.Authenticated }
                    .distinctUntilChanged()
                    .collect {
                        migrateLegacyTips()
                    }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that cancelling the scope stops the collector rather
                // than being logged as a failure.
                throw e
            } catch (e: Exception) {
                Napier.e("migrateLegacyTipsOnEverySignIn failed: ${e.message}", e)
            }
        }
    }

    // Re-fetches the remote config on every sign-in change after the first one.
    private fun refetchRemoteConfigOnEverySignIn() {
        screenModelScope.launch {
            try {
                // Only authenticated user ids pass mapNotNull, so signing out never triggers a
                // fetch. distinctUntilChanged and drop(1) skip the first user seen. For example,
                // ids A, A, B give one fetch, for B.
                accountRepository.getSessionStatus()
                    .mapNotNull { (it as? SessionStatus.Authenticated)?.session?.user?.id }
                    .distinctUntilChanged()
                    .drop(1)
                    .collect { getAppRemoteConfig() }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Napier.e("refetchRemoteConfigOnEverySignIn failed: ${e.message}", e)
            }
        }
    }

    /**
     * userOnboarded starts as Loading until the onboarding flow delivers its first value;
     * entryPoint starts as General, which never qualifies for the hard paywall.
     */
    override fun createInitialState(): State {
        return State(
            appTheme = ResourceUiState.Idle,
            userOnboarded = ResourceUiState.Loading(),
            entryPoint = EntryPoint.General,
        )
    }

    /**
     * Events that only flip a flag update State inline; those that need storage, network or
     * analytics go to the helpers below or launch their own coroutine.
     */
    override fun handleEvent(event: Event) {
        when (event) {
            is Event.ShowHardPaywall -> setState { it.copy(showHardPaywall = true) }
            is Event.ShowNormalPaywall -> setState { it.copy(showNormalPaywall = true) }
            is Event.HidePaywall -> hidePayWall()
            is Event.SetEntryPoint -> {
                // Setting an entry point also fetches remote config, rechecks the paywall and
                // restarts the local FCM observer.
                setEntryPoint(event.entryPoint)
            }
            Event.SelectUploadAudio -> {
                // Tip completion is launched and not awaited, so navigation to audio upload is not
                // held up by it.
                completeTipAsync(TipId.HOME_IMPORT)
                setEffect { Effect.NavigateToAudioUpload }
            }
            Event.SelectWriteNote -> {
                setEffect { Effect.NavigateToWriteNote }
            }
            Event.ClearError -> setState { it.copy(error = null) }
            Event.CheckWinbackOfferEligibility -> checkWinbackOfferEligibility()
            Event.DismissWinbackOffer -> setState { it.copy(showWinbackOffer = false) }
            Event.DismissAppUpdate -> setState { it.copy(appUpdateDismissed = true) }
            Event.StartAppUpdateDownload -> startAppUpdateDownload()
            Event.InstallAppUpdate -> installAppUpdate()
            Event.OpenAppStoreForUpdate -> openAppStoreForUpdate()
            is Event.ToggleAutoDeleteFromDialog -> setState { it.copy(privacyCaptureAutoDeleteEnabled = event.enabled) }
            // The toggle event above only changes State; the chosen auto-delete value is persisted
            // only when the dialog is dismissed.
            Event.DismissPrivacyCaptureDialog -> dismissPrivacyCaptureDialog()
            Event.CallRecordingGuideOpened -> {
                firebaseAnalytics.logCallRecordingGuideOpened()
            }
            Event.CallRecordingGuideFinished -> {
                firebaseAnalytics.logCallRecordingGuideFinished()
                // Stores the finish time as epoch milliseconds from the system clock.
                screenModelScope.launch {
                    preferencesRepository.setCallRecordingGuideFinishedAt(Clock.System.now().toEpochMilliseconds())
                }
            }
            Event.CallRecordingMenuOpened -> completeTipAsync(TipId.HOME_CALL_RECORDING)
            // Both this event and CallRecordingMenuOpened complete the same tip, but only this one
            // persists the menu-seen flag, which then returns to State through
            // observeCallRecordingMenuSeen.
            Event.MarkCallRecordingMenuSeen -> {
                completeTipAsync(TipId.HOME_CALL_RECORDING)
                screenModelScope.launch { preferencesRepository.setCallRecordingMenuSeen() }
            }
        }
    }

    private fun completeTipAsync(id: TipId) {
        // Fire-and-forget: the result of completeTip is not checked here.
        screenModelScope.launch { completeTip(id) }
    }

    // --- In-app update ---

    private fun checkForAppUpdate() {
        // A null result means no update, and State is left unchanged; any error is only logged.
        screenModelScope.launch {
            try {
                val update = updateChecker.checkForUpdate()
                if (update != null) {
                    Napier.d("App update available: ${update.version}")
                    setState { it.copy(appUpdateInfo = update) }
                }
            } catch (e: Exception) {
                Napier.e("checkForAppUpdate failed: ${e.message}", e)
            }
        }
    }

    private fun startAppUpdateDownload() {
        // Does nothing when no update info has been found yet.
        val updateInfo = currentState.appUpdateInfo ?: return
        screenModelScope.launch {
            // Progress is reset to 0 and any earlier error cleared before the download starts, so
            // a retry after a failure starts from a clean state.
            setState { it.copy(appUpdateDownloadProgress = 0f, appUpdateError = null) }
            try {
                // The progress callback pushes each reported value into State; on success progress
                // is forced to 1 and the returned path is kept for installAppUpdate.
                val filePath = appUpdater.downloadUpdate(updateInfo.downloadUrl) { progress ->
                    setState { it.copy(appUpdateDownloadProgress = progress) }
                }
                setState {
                    it.copy(
                        appUpdateDownloadProgress = 1f,
                        appUpdateDownloadComplete = true,
                        appUpdateFilePath = filePath,
                    )
                }
            } catch (e: Exception) {
                Napier.e("App update download failed: ${e.message}", e)
                // Progress goes back to null on failure, and the message falls back to a fixed
                // text when the exception has none.
                setState {
                    it.copy(
                        appUpdateDownloadProgress = null,
                        appUpdateError = e.message ?: "Download failed",
                    )
                }
            }
        }
    }

    private fun installAppUpdate() {
        // Install needs a downloaded file; without a saved path the event is ignored.
        val filePath = currentState.appUpdateFilePath ?: return
        // The expected checksum is read before launching, from the same update info that supplied
        // the download.
        val expectedChecksum = currentState.appUpdateInfo?.sha256Checksum
        screenModelScope.launch {
            setState { it.copy(appUpdateInstalling = true, appUpdateError = null) }
            try {
                // Checksum verification and installation run on the IO dispatcher; when
                // verification returns false, the error is set and install is skipped.
                withContext(Dispatchers.IO) {
                    if (!appUpdater.verifyChecksum(filePath, expectedChecksum)) {
                        Napier.e("App update checksum verification failed, skipping install")
                        setState {
                            it.copy(
                                appUpdateInstalling = false,
                                appUpdateError = "Update verification failed",
                            )
                        }
                        // Leaves only the withContext block; nothing follows it in the coroutine,
                        // so the install call is skipped.
                        return@withContext
                    }
                    appUpdater.installUpdate(filePath)
                }
            } catch (e: Exception) {
                Napier.e("App update install failed: ${e.message}", e)
                setState {
                    it.copy(
                        appUpdateInstalling = false,
                        appUpdateError = e.message ?: "Install failed",
                    )
                }
            }
        }
    }

    private fun openAppStoreForUpdate() {
        // Without a store URL in the update info, no effect is emitted.
        val storeUrl = currentState.appUpdateInfo?.storeUrl ?: return
        setEffect { Effect.OpenStoreForUpdate(storeUrl) }
    }

    /**
     * A failed use case gives null through getOrNull, so nothing in State, the tips sink or the
     * recording limits changes on failure.
     */
    internal suspend fun getAppRemoteConfig() {
        val configs: List<AppRemoteConfig>? =
            getAppRemoteConfigUseCase(Unit).getOrNull()
        Napier.d("AppRemoteConfig: $configs")

        // HomeFlags and TipsConfig are each built from the whole list; the tips values are pushed
        // into the app-scoped sink as well as being read here.
        configs?.let { items ->
            val flags = HomeFlags.from(items)
            setState { it.copy(homeFlags = flags) }
            // Mirror tips flags into the app-scoped sink.
            val tips = TipsConfig.from(items)
            tipsConfigSink.setTipsConfig(tips.enabled, tips.maxPerSession)
            // The flag is set before logging, so even repeated fetches log the timeline variant
            // only once.
            if (!homeTimelineVariantLogged) {
                homeTimelineVariantLogged = true
                analyticsHelper.logHomeTimelineVariant(if (flags.timelineV2) "v2" else "legacy")
            }
        }

        // Each entry is matched by name. The when has to cover every RemoteConfigKey, so adding a
        // key forces a decision here.
        configs?.forEach { config ->
            when (val configKey = RemoteConfigKey.from(config.configName)) {
                // String.toBoolean is true only for "true", ignoring case; any other text or a
                // null value turns the hard paywall flag off.
                RemoteConfigKey.SHOW_HARD_PAYWALL -> setState {
                    it.copy(remoteConfigShowHardPaywall = config.configValue?.toBoolean() ?: false)
                }
                // A missing or non-numeric value falls back to 5 seconds.
                RemoteConfigKey.HARD_PAYWALL_DISMISS_TIMEOUT_SECONDS -> setState {
                    it.copy(remoteConfigHardPaywallDismissTimeoutSeconds = config.configValue?.toLongOrNull() ?: 5)
                }

                // These three branches assign top-level variables, so the new limits apply to any
                // code that reads them after this runs; a null value keeps the current limit.
                RemoteConfigKey.FREE_USER_MAX_RECORDING_DURATION_SECONDS -> config.configValue?.let {
                    MAX_RECORDING_DURATION_SECONDS_FREE = it.toInt()
                }
                RemoteConfigKey.PREMIUM_USER_MAX_RECORDING_DURATION_SECONDS -> config.configValue?.let {
                    MAX_RECORDING_DURATION_SECONDS_PREMIUM = it.toInt()
                }
                RemoteConfigKey.FREE_USER_MAX_TOTAL_RECORDING_DURATION_MINUTES -> config.configValue?.let {
                    FREE_USER_MAX_TOTAL_RECORDING_DURATION_MINUTES = it.toInt()
                }
                // A missing or non-numeric value falls back to 5 minutes. The previous value is
                // read first so the eligibility check can rerun when the threshold is first
                // loaded.
                RemoteConfigKey.WINBACK_OFFER_TIME_THRESHOLD_MINUTES -> {
                    val previousThreshold = currentState.winbackOfferTimeThresholdMinutes
                    val value = config.configValue?.toLongOrNull() ?: 5L
                    setState {
                        it.copy(winbackOfferTimeThresholdMinutes = value)
                    }

                    // If this is the first time we're setting the threshold, recheck eligibility
                    if (previousThreshold == null) {
                        Napier.d("Winback offer threshold loaded: $value minutes, rechecking eligibility")
                        // Covers the case where the eligibility check ran before the threshold
                        // arrived and skipped itself.
                        checkWinbackOfferEligibility()
                    }
                }
                RemoteConfigKey.WINBACK_OFFER_MIN_COMPLETED_RECORDINGS -> setState {
                    it.copy(
                        winbackOfferMinCompletedRecordings = WinbackOfferPolicy
                            .parseMinCompletedRecordings(config.configValue),
                    )
                }
                // The URL is both put in State and saved to preferences; a null value changes
                // neither.
                RemoteConfigKey.DESKTOP_REVIEW_URL -> config.configValue?.let { url ->
                    setState { it.copy(desktopReviewUrl = url) }
                    preferencesRepository.saveDesktopReviewUrl(url)
                }
                // Known keys that need no handling here.
                RemoteConfigKey.HOME_TIMELINE_V2,
                RemoteConfigKey.ASK_ANYTHING_ENABLED,
                RemoteConfigKey.ASK_VOICE_INPUT_ENABLED,
                RemoteConfigKey.ASK_HISTORY_SYNC_ENABLED,
                RemoteConfigKey.SUMMARY_PROGRESS_STEPS_ENABLED,
                RemoteConfigKey.NOTE_LIVE_UPDATES_ENABLED,
                RemoteConfigKey.SPEAKER_NAMES_UI_ENABLED,
                RemoteConfigKey.NEW_USER_TIPS_ENABLED,
                RemoteConfigKey.TIPS_MAX_PER_SESSION,
                RemoteConfigKey.SHARE_SHEET_ENABLED,
                RemoteConfigKey.SHARE_SHEET_ATTENDEES_ENABLED,
                RemoteConfigKey.SHARE_PEOPLE_ENABLED,
                RemoteConfigKey.SHARE_ACCESS_V2_ENABLED,
                RemoteConfigKey.SHARED_WITH_ME_ENABLED,
                RemoteConfigKey.TERMS_URL,
                RemoteConfigKey.PRIVACY_POLICY_URL,
                RemoteConfigKey.SHOW_CUSTOM_PAYWALL,
                RemoteConfigKey.SHOW_WINBACK_OFFER_FLOW,
                RemoteConfigKey.HAS_RECORDING_ABOVE_THRESHOLD,
                RemoteConfigKey.MAX_RETRY_COUNT,
                RemoteConfigKey.LIVE_RECORDING_CONTROLS_ENABLED,
                RemoteConfigKey.NOTE_SCREEN_V2_ENABLED,
                RemoteConfigKey.NOTE_FEEDBACK_ENABLED,
                RemoteConfigKey.RECORDING_SHEET_V2_ENABLED,
                RemoteConfigKey.TYPED_NOTES_ENABLED,
                RemoteConfigKey.FOLDERS_V2,
                RemoteConfigKey.RECORDINGS_DELTA_SYNC,
                RemoteConfigKey.LAZY_TRANSCRIPTS,
                RemoteConfigKey.SESSION_REPLAY_CONSENT_MODE,
                RemoteConfigKey.SESSION_REPLAY_SAMPLE_RATE,
                -> Unit
                // RemoteConfigKey.from gives null for names it does not know; those are only
                // logged as a warning.
                null -> Napier.w("Extra configName: ${config.configName}")
            }
        }
    }


    /**
     * Clears both paywall flags and resets the entry point to General, so a later paywall check
     * will not show the hard paywall until RegisterScreen is set again.
     */
    private fun hidePayWall() {
        setState {
            it.copy(
                showHardPaywall = false,
                showNormalPaywall = false,
                entryPoint = EntryPoint.General,
            )
        }
    }

    /**
     * Runs in a coroutine and checks cheap conditions first: a missing threshold, then an existing
     * subscription. Only after those does it read stored times and count recordings.
     */
    private fun checkWinbackOfferEligibility() {
        screenModelScope.launch {
            try {
                // A null threshold ends the check here; the WINBACK_OFFER_TIME_THRESHOLD_MINUTES
                // branch calls this again once the threshold first gets a value.
                val thresholdMinutes = currentState.winbackOfferTimeThresholdMinutes
                if (thresholdMinutes == null) {
                    Napier.d("Winback offer threshold not loaded yet, skipping eligibility check")
                    return@launch
                }

                // Check if user is already subscribed
                if (currentState.isUserSubscribed) {
                    Napier.d("User is subscribed, skipping winback offer")
                    return@launch
                }

                val currentTime = Clock.System.now().toEpochMilliseconds()
                val firstAppOpenTime = settingsRepository.getFirstAppOpenTime()
                // A stored first-open time of 0 is treated as never saved.
                val lastWinbackOfferShownTime = settingsRepository.getLastWinbackOfferShownTime()

                // If this is the first app open, save the timestamp and don't show winback offer
                if (firstAppOpenTime == 0L) {
                    // On first open both stored times are set to now, so the first cooldown is
                    // counted from the first app open and no offer is shown on this call.
                    Napier.d("First app open, storing timestamp: $currentTime")
                    settingsRepository.saveFirstAppOpenTime(currentTime)
                    settingsRepository.saveLastWinbackOfferShownTime(currentTime)
                    Napier.d("Saved last winback offer shown time: $currentTime")
                    return@launch
                }

                // Calculate time difference since last winback offer was shown
                val timeDifferenceMinutes = (currentTime - lastWinbackOfferShownTime) / (1000 * 60)
                // The difference is integer-divided by 60000, so partial minutes are dropped:
                // 150000 ms since the last showing counts as 2 minutes.
                Napier.d("Time since last winback offer shown: $timeDifferenceMinutes minutes (threshold: $thresholdMinutes minutes)")
                Napier.d("billingRepository offerings: ${billingRepository.currentOfferingProducts.value}")

                // If the count fails, 0 is used, which then goes into the policy's
                // minimum-recordings comparison.
                val completedRecordings = recordRepository.countCompletedRealRecordings().getOrElse { 0L }
                // WinbackOfferPolicy makes the final decision from subscription, RevenueCat
                // readiness, recording count and cooldown. The subscription flag is passed again
                // even though the early return already handled it.
                val eligible = WinbackOfferPolicy.shouldShow(
                    isSubscribed = currentState.isUserSubscribed,
                    revenueCatReady = billingRepository.isRevenueCatReady.value,
                    completedRealRecordings = completedRecordings,
                    minCompletedRecordings = currentState.winbackOfferMinCompletedRecordings,
                    minutesSinceLastShown = timeDifferenceMinutes,
                    cooldownMinutes = thresholdMinutes,
                )
                Napier.d(
                    "Winback: $completedRecordings completed recordings (min " +
                        "${currentState.winbackOfferMinCompletedRecordings}), show=$eligible",
                )

                if (eligible) {
                    Napier.d("Showing winback offer")
                    // The shown time is saved only when the offer is actually shown, which
                    // restarts the cooldown from now.
                    setState { it.copy(showWinbackOffer = true) }
                    // Save the current time as the last time winback offer was shown
                    settingsRepository.saveLastWinbackOfferShownTime(currentTime)
                    Napier.d("Updated last winback offer shown time: $currentTime")
                }
            } catch (e: Exception) {
                Napier.e("Error checking winback offer eligibility: ${e.message}", e)
            }
        }
    }

    /**
     * Every readiness value is mirrored into State. Each time it is true, a customer info fetch is
     * launched, which runs again if readiness flips back to true.
     */
    private fun observeUserSubs() {
        screenModelScope.launch {
            try {
                billingRepository.isRevenueCatReady
                    .collect { isReady ->
                        setState { it.copy(isRevenueCatReady = isReady) }
                        if (isReady) {
                            safeGetCustomerInfo()
                        }
                    }
            } catch (e: Exception) {
                // If the readiness flow fails, the user is treated as not subscribed, which leaves
                // the subscriber skips in the paywall and winback checks off.
                Napier.e("Error observing user subscriptions: ${e.message}", e)
                // Set default state when RevenueCat is not available
                setState {
                    it.copy(
                        isUserSubscribed = false,
                    )
                }
            }
        }

    }

    /**
     * One sync at start; a failure is only logged and is not retried here.
     */
    private fun syncInsightPrompts() {
        screenModelScope.launch {
            try {
                insightPromptRepository.syncPrompts()
            } catch (e: Exception) {
                Napier.e("Failed to sync insight prompts: ${e.message}", e)
            }
        }
    }

    /**
     * Collects the same readiness flow as observeUserSubs, in a separate coroutine, handing each
     * value to a UsageTrackingCollector built with this view model.
     */
    private fun initializeUsageTracking() {
        screenModelScope.launch {
            try {
                billingRepository.isRevenueCatReady
                    .collect(UsageTrackingCollector(this@MainViewModel))
            } catch (e: Exception) {
                Napier.e("Error initializing usage tracking: ${e.message}", e)
            }
        }
    }

    /**
     * Only non-null error messages are logged; State is not changed by them.
     */
    private fun observeRevenueCatErrors() {
        screenModelScope.launch {
            try {
                billingRepository.revenueCatError.collect { errorMessage ->
                    if (errorMessage != null) {
                        Napier.e("RevenueCat error: $errorMessage")
                    }
                }
            } catch (e: Exception) {
                Napier.e("Error observing RevenueCat errors: ${e.message}", e)
            }
        }
    }


    private fun observeFcmRegistrationToken() {
        screenModelScope.launch {
            // Each FCM token value from the provider's flow goes to a collector built with this
            // view model.
            FcmTokenProvider.fcmTokenFlow.collect(MainViewModelObserveFcmRegistrationTokenClosure1x1(this@MainViewModel))
        }
    }

    /**
     * Same pattern as the FCM observer, for the Appsflyer id flow.
     */
    private fun observeAppsflyerId() {
        screenModelScope.launch {
            AppsflyerIdProvider.appsflyerIdFlow.collect(MainViewModelObserveAppsflyerIdClosure1x1(this@MainViewModel))
        }
    }

    /**
     * collectLatest is used, but the handler only logs, so connectivity changes do not affect
     * State here.
     */
    private fun observeConnectivity() {
        screenModelScope.launch {
            networkConnection.isConnectedState.collectLatest { isConnected ->
                Napier.d("Connectivity changed: isConnected=$isConnected")
            }
        }
    }



    /**
     * Runs without a coroutine and reads currentState directly; setEntryPoint calls it after
     * remote config has been applied.
     */
    private fun handleCheckShowPaywall() {
        // Before RevenueCat is ready the check returns without touching showHardPaywall, so an
        // earlier value stays.
        if (!billingRepository.isRevenueCatReady.value) {
            Napier.d("RevenueCat not ready yet, skipping paywall check")
            return
        }

        // The hard paywall is only shown when entering from the register screen.
        val shouldShowPaywall = currentState.entryPoint == EntryPoint.RegisterScreen &&
                currentState.remoteConfigShowHardPaywall && !currentState.isUserSubscribed

        Napier.d("shouldShowPaywall: $shouldShowPaywall, entryPoint: ${currentState.entryPoint}, remoteConfigShowHardPaywall: ${currentState.remoteConfigShowHardPaywall}, isSubscribed: ${currentState.isUserSubscribed}")
        // The computed value is written in both cases, so a false result also hides a hard paywall
        // shown before. For example, RegisterScreen with the flag on and no subscription shows it;
        // General never does.
        setState { it.copy(showHardPaywall = shouldShowPaywall) }
    }

    /**
     * The public key is chosen from the current platform's os, and setup starts in a coroutine
     * after a 1000 ms delay.
     */
    private fun setupRevenuecat() {
        val revenuecatPublicApiKey = when (getPlatform().os) {
            AppPlatform.ANDROID -> BuildKonfig.GOOGLE_REVENUECAT_PUBLIC_API_KEY
            AppPlatform.IOS -> BuildKonfig.APPLE_REVENUECAT_PUBLIC_API_KEY
            else -> ""
        }

        // The run block only logs, and only when the chosen key is null.
        revenuecatPublicApiKey?.let { apiKey ->
            screenModelScope.launch {
                try {
                    // Short delay before setting up RevenueCat
                    delay(1000)
                    Napier.d("Setting up RevenueCat...")
                    billingRepository.setup(apiKey)
                } catch (e: Exception) {
                    Napier.e("Failed to setup RevenueCat: ${e.message}", e)
                }
            }
        } ?: run {
            Napier.w("RevenueCat API key not found for platform: ${getPlatform().os}")
        }
    }

    /**
     * Collects the theme use case for the lifetime of the scope, handing each value to a collector
     * built with this view model.
     */
    private fun getAppTheme() {
        screenModelScope.launch {
            getAppThemeUseCase(Unit).collect(MainViewModelGetAppThemeClosure1x1(this@MainViewModel))
        }
    }

    /**
     * onEach runs before the collector, so the privacy dialog check is launched for every emission
     * whose result is true, before that value reaches the collector.
     */
    private fun getOnboardingState() {
        screenModelScope.launch {
            getOnboardingStateUseCase(Unit)
                // The privacy dialog is decided once onboarding is done (the name is saved at
                // sign-in), so it sees the auto-delete answer onboarding saved.
                .onEach { if (it.getOrNull() == true) checkPrivacyCaptureDialogVisibility() }
                .collect(MainViewModelGetOnboardingStateClosure1x1(this@MainViewModel))
        }
    }

    /**
     * The seen flag in State follows the stored preference, so writing it in
     * MarkCallRecordingMenuSeen updates State through this flow.
     */
    private fun observeCallRecordingMenuSeen() {
        screenModelScope.launch {
            preferencesRepository.callRecordingMenuSeen()
                .collect { seen -> setState { it.copy(callRecordingMenuSeen = seen) } }
        }
    }

    /**
     * State follows the stored flag for as long as the scope lives, not just once.
     */
    private fun checkGuidedRecordingShown() {
        screenModelScope.launch {
            // Reactive: the animation stops as soon as the flag is persisted.
            preferencesRepository.guidedRecordingShownFlow().collect { shown ->
                setState { it.copy(guidedRecordingShown = shown) }
            }
        }
    }

    /**
     * Both stored values are read in the coroutine. The dialog is set visible only when the prompt
     * was never shown and auto-delete is off, and this method never sets it back to false.
     */
    private fun checkPrivacyCaptureDialogVisibility() {
        screenModelScope.launch {
            val promptShown = preferencesRepository.getAutoDeletePromptShown()
            val autoDeleteAlreadyEnabled = preferencesRepository.getAutoDeleteRecording()
            // Running this check again is harmless: once the dialog is dismissed, promptShown is
            // stored as true and the dialog stays hidden.
            if (!promptShown && !autoDeleteAlreadyEnabled) {
                setState { it.copy(showPrivacyCaptureDialog = true) }
            }
        }
    }

    /**
     * Local storage is written and the dialog hidden before any network call, so the choice stays
     * saved even when there is no user id or the backend call fails.
     */
    private fun dismissPrivacyCaptureDialog() {
        screenModelScope.launch {
            val enabled = currentState.privacyCaptureAutoDeleteEnabled
            // Saves the value the dialog toggle left in State, then marks the prompt as shown.
            preferencesRepository.setAutoDeleteRecording(enabled)
            preferencesRepository.setAutoDeletePromptShown()
            setState { it.copy(showPrivacyCaptureDialog = false) }

            // Sync to backend
            val userId = getUserIdUseCase(Unit).getOrNull() ?: return@launch
            try {
                // A backend failure is only logged; there is no retry and the local value is not
                // rolled back.
                userStatsApi.updateAutoDeleteAudio(userId, enabled)
            } catch (e: Exception) {
                Napier.e("Failed to sync auto-delete: ${e.message}")
            }
        }
    }

    /**
     * Every call replaces the entry point, fetches remote config again and restarts the FCM
     * observer, even for a repeated value.
     */
    private fun setEntryPoint(entryPoint: EntryPoint) {
        // hasSetInitialEntryPoint records that an entry point was chosen, separately from its value.
        setState { it.copy(entryPoint = entryPoint, hasSetInitialEntryPoint = true) }
        screenModelScope.launch {
            // Remote config is fetched before the paywall check so that the hard paywall flag from
            // the server is in State when the decision is made.
            getAppRemoteConfig()
            if (entryPoint == EntryPoint.RegisterScreen) {
                // Only the RegisterScreen entry point waits 300 ms before the paywall check.
                delay(300)
            }
            handleCheckShowPaywall()
        }
        // Called outside the launched coroutine, so the observer restarts right away rather than
        // after the config fetch.
        observeLocalFcmAndUpdateUserProfile()
    }

    /**
     * Observes local FCM token changes and updates the user profile
     */
    private fun observeLocalFcmAndUpdateUserProfile() {
        // Cancelling the previous job first means repeated calls never leave two collectors
        // updating the profile at once.
        localFcmObserver?.cancel()
        localFcmObserver = screenModelScope.launch {
            preferencesRepository.fcmTokenFlow.collect(LocalFcmProfileCollector(this@MainViewModel))
        }
    }

    /**
     * Retry RevenueCat setup manually
     */
    fun retryRevenueCatSetup() {
        // Same key selection as setupRevenuecat, but it calls retrySetup and has no initial delay.
        val revenuecatPublicApiKey = when (getPlatform().os) {
            AppPlatform.ANDROID -> BuildKonfig.GOOGLE_REVENUECAT_PUBLIC_API_KEY
            AppPlatform.IOS -> BuildKonfig.APPLE_REVENUECAT_PUBLIC_API_KEY
            else -> ""
        }
        
        revenuecatPublicApiKey?.let { apiKey ->
            screenModelScope.launch {
                try {
                    Napier.d("Retrying RevenueCat setup...")
                    billingRepository.retrySetup(apiKey)
                } catch (e: Exception) {
                    Napier.e("Failed to retry RevenueCat setup: ${e.message}", e)
                }
            }
        }
    }

    /**
     * Safely get customer info from RevenueCat
     */
    fun safeGetCustomerInfo() {
        // Public so it can be called outside observeUserSubs; the Boolean result is only logged
        // and does not change State here.
        screenModelScope.launch {
            try {
                val customerInfo = billingRepository.safeGetCustomerInfo()
                if (customerInfo) {
                    Napier.d("Successfully retrieved customer info")
                } else {
                    Napier.w("Failed to retrieve customer info")
                }
            } catch (e: Exception) {
                Napier.e("Error getting customer info: ${e.message}", e)
            }
        }
    }

    /**
     * Internal and mutable so module code holding this instance can record when the FCM profile
     * was last updated; it starts at 0.
     */
    internal var lastFcmUpdateTime = 0L
    /**
     * The cooldown is 1 minute expressed in milliseconds, that is 60000, so it can be compared
     * directly with epoch-millisecond times.
     */
    internal val fcmUpdateCooldown = 1.minutes.inWholeMilliseconds // 1 minute cooldown

}

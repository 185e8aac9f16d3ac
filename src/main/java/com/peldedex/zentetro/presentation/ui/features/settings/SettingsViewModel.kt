package com.peldedex.zentetro.presentation.ui.features.settings

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.posthog.ReplayConsentManager
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.domain.account.OrganizationBootstrapper
import com.peldedex.zentetro.domain.model.feedback.FeedbackEntryPoint
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.repository.local.tips.TipsRepository
import com.peldedex.zentetro.domain.repository.local.usage.UsageRepository
import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository
import com.peldedex.zentetro.data.remote.UserStatsApi
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.domain.usecase.features.main.GetAppThemeUseCase
import com.peldedex.zentetro.domain.usecase.features.main.GetIncludeTimestampUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.ResetTipsUseCase
import com.peldedex.zentetro.domain.usecase.features.usage.CheckFeatureAccessUseCase
import com.peldedex.zentetro.platform.email.EmailManager
import com.peldedex.zentetro.platform.permissions.model.Permission
import com.peldedex.zentetro.platform.permissions.model.PermissionState
import com.peldedex.zentetro.platform.permissions.service.PermissionsService
import com.peldedex.zentetro.platform.rate.RateManager
import com.peldedex.zentetro.platform.record.AudioInputSource
import com.peldedex.zentetro.platform.record.getAvailableAudioInputSources
import com.peldedex.zentetro.platform.share.ShareManager
import com.peldedex.zentetro.platform.version.AppVersionProvider
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.overlay.OverlayHostBridge
import com.peldedex.zentetro.presentation.overlay.TipsConfigSink
import com.peldedex.zentetro.database.ZenteTroDatabase
import io.github.aakira.napier.Napier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.time.Clock

/**
 * The settings screen: app-wide toggles (theme, timestamps, speaker names, languages, audio
 * auto-delete), the desktop toggles (launch at login, menu-bar icon, meeting detection and audio,
 * microphone), account, feedback, sharing and rating. Each toggle is saved where the app reads it.
 */
class SettingsViewModel(
    internal val settingsRepository: SettingsRepository,
    private val getAppThemeUseCase: GetAppThemeUseCase,
    private val getIncludeTimestampUseCase: GetIncludeTimestampUseCase,
    private val accountRepository: AccountRepository,
    internal val billingRepository: IBillingRepository,
    private val shareManager: ShareManager,
    private val emailManager: EmailManager,
    internal val appVersionProvider: AppVersionProvider,
    private val rateManager: RateManager,
    internal val permissionsService: PermissionsService,
    internal val userPreferencesRepository: UserPreferencesRepository,
    private val recordRepository: RecordRepository,
    private val database: ZenteTroDatabase,
    private val usageRepository: UsageRepository,
    internal val checkFeatureAccessUseCase: CheckFeatureAccessUseCase,
    internal val userStatsApi: UserStatsApi,
    internal val getUserIdUseCase: GetUserIdUseCase,
    private val organizationRepository: OrganizationRepository,
    private val organizationBootstrapper: OrganizationBootstrapper,
    private val noteFeatureFlagsProvider: NoteFeatureFlagsProvider,
    private val resetTipsUseCase: ResetTipsUseCase,
    private val tipsRepository: TipsRepository,
    internal val overlayHostBridge: OverlayHostBridge,
    private val tipsConfigSink: TipsConfigSink,
    private val analyticsHelper: AnalyticsHelper,
    private val replayConsentManager: ReplayConsentManager,
) : BaseViewModel<SettingsContract.Event, SettingsContract.State, SettingsContract.Effect>() {

    // The screen always starts in desktop mode, and nothing in this class changes isDesktop later.
    override fun createInitialState(): SettingsContract.State = SettingsContract.State(isDesktop = true)

    // Each long-lived flow gets its own coroutine because collect suspends until its flow ends.
    // Chained in one launch, the later observers would never start.
    init {
        // When getSessionStatus returns null, no auth state is observed at all.
        screenModelScope.launch { accountRepository.getSessionStatus()?.collect(SettingsViewModelObserveAuthStateClosure1x1(this@SettingsViewModel)) }
        screenModelScope.launch { billingRepository.isRevenueCatReady.collect(UserSubsReadyCollector(this@SettingsViewModel)) }
        screenModelScope.launch { usageRepository.observeAllCounters().collect(UsageCountersCollector(this@SettingsViewModel)) }
        // The launch-at-login, menu-bar and meeting-detection toggles only save. These collectors
        // bring the saved value back into state.
        screenModelScope.launch { settingsRepository.getLaunchAtLogin().collect(SettingsViewModelObserveLaunchAtLoginClosure1x1(this@SettingsViewModel)) }
        screenModelScope.launch { settingsRepository.getShowMenuBarIcon().collect(ShowMenuBarIconCollector(this@SettingsViewModel)) }
        screenModelScope.launch { settingsRepository.getMeetingDetectionEnabled().collect(MeetingDetectionCollector(this@SettingsViewModel)) }
        screenModelScope.launch { settingsRepository.getDefaultLanguage().collect(SettingsViewModelObserveLanguageClosure1x1(this@SettingsViewModel)) }
        screenModelScope.launch { organizationRepository.observeMyOrganization().collect { org -> setState { copy(hasOrganization = org != null) } } }
        screenModelScope.launch { noteFeatureFlagsProvider.observe().collect { flags -> setState { copy(speakerNamesUiEnabled = flags.speakerNamesUiEnabled) } } }
        // loadPreferences reads stored values once and does not keep observing them.
        screenModelScope.launch { loadPreferences() }
    }

    override fun handleEvent(event: SettingsContract.Event) {
        when (event) {
            is SettingsContract.Event.LoadSettings -> screenModelScope.launch {
                // Each LoadSettings starts another collection on screenModelScope. Earlier ones
                // keep running until the scope ends.
                combine(getAppThemeUseCase(Unit), getIncludeTimestampUseCase(Unit), SettingsViewModelLoadSettingsClosure1x1())
                    .collect(SettingsViewModelLoadSettingsClosure1x2(this@SettingsViewModel, event.isSystemInDarkTheme))
            }
            is SettingsContract.Event.ToggleDarkTheme -> {
                // State is updated before the save so the switch flips at once. The theme is
                // stored as 1 for dark and 0 for light.
                setState { copy(darkTheme = event.darkTheme) }
                screenModelScope.launch { settingsRepository.saveAppTheme(if (event.darkTheme) 1 else 0) }
            }
            is SettingsContract.Event.ToggleIncludeTimestamp -> {
                setState { copy(includeTimestamp = event.includeTimestamp) }
                // This is called directly, not in a coroutine, unlike the theme save.
                settingsRepository.saveIncludeTimestamp(event.includeTimestamp)
            }
            is SettingsContract.Event.ToggleSpeakerDetection -> {
                setState { copy(speakerDetectionEnabled = event.enabled) }
                screenModelScope.launch(block = SettingsViewModelToggleSpeakerDetectionClosure(event.enabled, this))
            }
            is SettingsContract.Event.ToggleMultilingualTranslation -> {
                setState { copy(multilingualTranslationEnabled = event.enabled) }
                screenModelScope.launch { MultilingualToggleSync(event.enabled, this@SettingsViewModel).sync() }
            }
            is SettingsContract.Event.ToggleAutoDeleteRecording -> {
                setState { copy(autoDeleteRecordingEnabled = event.enabled) }
                // The local preference is written first so it holds even when there is no user id
                // or the server call fails.
                screenModelScope.launch {
                    userPreferencesRepository.setAutoDeleteRecording(event.enabled)
                    // Without a user id the server is not told, and a failed sync is only logged.
                    // Local and server values can then differ.
                    val userId = getUserIdUseCase(Unit).getOrNull() ?: return@launch
                    runCatching { userStatsApi.updateAutoDeleteAudio(userId, event.enabled) }
                        .onFailure { Napier.e("Failed to sync auto-delete: ${it.message}") }
                }
            }
            is SettingsContract.Event.ToggleLaunchAtLogin -> settingsRepository.saveLaunchAtLogin(event.enabled)
            is SettingsContract.Event.ToggleShowMenuBarIcon -> settingsRepository.saveShowMenuBarIcon(event.enabled)
            is SettingsContract.Event.ToggleMeetingDetection -> settingsRepository.saveMeetingDetectionEnabled(event.enabled)
            is SettingsContract.Event.ToggleMeetingAudio -> screenModelScope.launch {
                // An empty id is the remembered opt-out; no id at all means system audio is on by default.
                userPreferencesRepository.setDesktopSecondaryAudioSource(if (event.enabled) AudioInputSource.SYSTEM_AUDIO_ID else "")
                // No state is set directly here. Re-reading sources and stored choices makes the
                // switch reflect what was saved.
                observeMeetingAudio()
            }
            is SettingsContract.Event.SelectMicrophone -> {
                setState { copy(selectedMicrophoneId = event.sourceId) }
                screenModelScope.launch { userPreferencesRepository.setDesktopPrimaryAudioSource(event.sourceId) }
            }
            is SettingsContract.Event.SelectLanguage -> {
                // The language is saved before the dialog closes. The getDefaultLanguage observer
                // may also update selectedLanguageCode.
                settingsRepository.saveDefaultLanguage(event.languageCode)
                setState { copy(selectedLanguageCode = event.languageCode, showLanguageDialog = false) }
            }
            SettingsContract.Event.NavigateToAccount -> setEffect { SettingsContract.Effect.NavigateToAccount }
            SettingsContract.Event.NavigateToRegister -> setEffect { SettingsContract.Effect.NavigateToRegister }
            SettingsContract.Event.SendFeedback -> setEffect { SettingsContract.Effect.NavigateToFeedback(FeedbackEntryPoint.SETTINGS) }
            SettingsContract.Event.ShareApp -> screenModelScope.launch { shareManager.shareText(SHARE_APP_TEXT) }
            SettingsContract.Event.ShowPremiumDialog -> setState { copy(showPremiumDialog = true) }
            SettingsContract.Event.DismissPremiumDialog -> setState { copy(showPremiumDialog = false) }
            SettingsContract.Event.ShowLanguageDialog -> setState { copy(showLanguageDialog = true) }
            SettingsContract.Event.DismissLanguageDialog -> setState { copy(showLanguageDialog = false) }
            SettingsContract.Event.ShowFontSizeDialog -> setState { copy(showFontSizeDialog = true) }
            SettingsContract.Event.DismissFontSizeDialog -> setState { copy(showFontSizeDialog = false) }
            SettingsContract.Event.ShowRateUsDialog -> setState { copy(showRateUsDialog = true) }
            SettingsContract.Event.DismissRateUsDialog -> setState { copy(showRateUsDialog = false) }
            SettingsContract.Event.GotProblemRateUsDialog -> {
                // The rate dialog closes before navigating so it is not still showing on return.
                setState { copy(showRateUsDialog = false) }
                setEffect { SettingsContract.Effect.NavigateToFeedback(FeedbackEntryPoint.RATE_DIALOG_PROBLEM) }
            }
            SettingsContract.Event.RateApp -> {
                setState { copy(showRateUsDialog = false) }
                rateManager.openAppStoreRating()
            }
            SettingsContract.Event.ShowEnjoymentDialog -> setState { copy(showEnjoymentDialog = true) }
            SettingsContract.Event.DismissEnjoymentDialog -> setState { copy(showEnjoymentDialog = false) }
            // Answering yes swaps the enjoyment dialog for the rate dialog in one state change.
            SettingsContract.Event.EnjoymentDialogYes -> setState { copy(showEnjoymentDialog = false, showRateUsDialog = true) }
            SettingsContract.Event.EnjoymentDialogNo -> {
                setState { copy(showEnjoymentDialog = false) }
                setEffect { SettingsContract.Effect.NavigateToFeedback(FeedbackEntryPoint.NOT_REALLY) }
            }
            SettingsContract.Event.ShowTipsAgain -> screenModelScope.launch {
                // TipsReset is emitted only when the handler reports true.
                if (ShowTipsAgainHandler(resetTipsUseCase).handle()) setEffect { SettingsContract.Effect.TipsReset }
            }
            // Every debug tips action goes through debugTips, which reloads the shown tips state
            // afterwards.
            SettingsContract.Event.DebugResetTips -> debugTips { tipsRepository.resetAll() }
            SettingsContract.Event.DebugForceNewSession -> debugTips { tipsRepository.startSession(Clock.System.now().toEpochMilliseconds()) }
            SettingsContract.Event.DebugMarkAllTipsDone -> debugTips { tipsRepository.skipAll() }
            // This seeds the tips as if one real recording had been completed.
            SettingsContract.Event.DebugSeedExistingUser -> debugTips { tipsRepository.migrateLegacyIfNeeded(completedRealRecordings = 1) }
            is SettingsContract.Event.DebugSetTipsOverride -> {
                setState { copy(debugTipsEnabled = event.enabled) }
                // The switch flips before the config is sent. The override limits tips to one per
                // session.
                debugTips { tipsConfigSink.setTipsConfig(event.enabled, maxPerSession = 1) }
            }
            // An empty block only refreshes debugTipsState.
            SettingsContract.Event.DebugRefreshTipsState -> debugTips { }
            // Permissions are read on every CheckPermissions, and only GRANTED counts as true.
            SettingsContract.Event.CheckPermissions -> setState {
                copy(
                    hasNotificationPermission = permissionsService.checkPermission(Permission.POST_NOTIFICATIONS) == PermissionState.GRANTED,
                    hasMicrophonePermission = permissionsService.checkPermission(Permission.RECORD_AUDIO) == PermissionState.GRANTED,
                )
            }
            SettingsContract.Event.OpenNotificationSettings -> permissionsService.openSettingPage(Permission.POST_NOTIFICATIONS)
            SettingsContract.Event.OpenMicrophoneSettings -> permissionsService.openSettingPage(Permission.RECORD_AUDIO)
            // Clearing featureAccessResult hides the upgrade prompt.
            SettingsContract.Event.DismissUpgradePrompt -> setState { copy(featureAccessResult = null) }
        }
    }

    /** Reads the stored toggles once; the audio sources are listed off the main thread. */
    private suspend fun loadPreferences() {
        val reviewUrl = userPreferencesRepository.getDesktopReviewUrl()
        setState { copy(appVersion = appVersionProvider.getVersionName(), desktopReviewUrl = reviewUrl, usageDiagnosticsAvailable = replayConsentManager.isAvailable) }
        // The collectors are reused with a single emit to apply each stored value once.
        SpeakerDetectionCollector(this).emit(userPreferencesRepository.getSpeakerDetectionEnabled())
        MultilingualTranslationCollector(this).emit(userPreferencesRepository.getMultilingualTranslationEnabled())
        SettingsViewModelObserveAutoDeleteRecordingClosure1x1(this).emit(userPreferencesRepository.getAutoDeleteRecording())
        observeMeetingAudio()
    }

    private suspend fun observeMeetingAudio() {
        // Device enumeration runs on the IO dispatcher so it stays off the main thread.
        val sources = withContext(Dispatchers.IO) { getAvailableAudioInputSources() }
        setState {
            copy(
                microphones = sources.filter { !it.isSystemAudio },
                meetingAudioAvailable = sources.any { it.isSystemAudio },
            )
        }
        val primary = userPreferencesRepository.desktopPrimaryAudioSource()
        setState { copy(selectedMicrophoneId = primary) }
        // flowOf holds a single value, so this collect runs once and returns.
        flowOf(userPreferencesRepository.desktopSecondaryAudioSource())
            .collect(SettingsViewModelObserveMeetingAudioClosure1x5(this, sources))
    }

    private fun debugTips(block: suspend () -> Unit) {
        screenModelScope.launch {
            block()
            // debugTipsState is blanked first so the previous snapshot does not linger while the
            // new one is read.
            setState { copy(debugTipsState = "") }
            // first() takes the current tips state and stops collecting.
            val state = tipsRepository.observe().map { it.toString() }.first()
            setState { copy(debugTipsState = state) }
        }
    }

    private companion object {
        const val SHARE_APP_TEXT = "I take my meeting notes with ZenteTro."
    }
}

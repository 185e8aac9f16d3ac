package com.peldedex.zentetro.presentation.ui.features.settings

import com.peldedex.zentetro.domain.model.feedback.FeedbackEntryPoint
import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.domain.model.usage.UsageCounterState
import com.peldedex.zentetro.platform.record.AudioInputSource
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

/**
 * Groups the Event, State and Effect types of the settings screen so they move together.
 */
interface SettingsContract {

    /**
     * Every user action or lifecycle trigger the settings screen can send. Since the interface is
     * sealed, adding a case forces every exhaustive when over Event to handle it.
     */
    sealed interface Event : UiEvent {

        /**
         * Carries the system theme so the initial dark-theme value can be derived when loading.
         */
        data class LoadSettings(val isSystemInDarkTheme: Boolean) : Event

        data class ToggleDarkTheme(val darkTheme: Boolean) : Event

        data class ToggleIncludeTimestamp(val includeTimestamp: Boolean) : Event

        data class ToggleSpeakerDetection(val enabled: Boolean) : Event

        data class ToggleMultilingualTranslation(val enabled: Boolean) : Event

        data class ToggleAutoDeleteRecording(val enabled: Boolean) : Event

        data class ToggleLaunchAtLogin(val enabled: Boolean) : Event

        data class ToggleShowMenuBarIcon(val enabled: Boolean) : Event

        data class ToggleMeetingDetection(val enabled: Boolean) : Event

        data class ToggleMeetingAudio(val enabled: Boolean) : Event

        /**
         * A null sourceId leaves no microphone chosen, matching a null selectedMicrophoneId in
         * State.
         */
        data class SelectMicrophone(val sourceId: String?) : Event

        data class SelectLanguage(val languageCode: String) : Event

        /**
         * NavigateToAccount and NavigateToRegister exist both here and as Effects: the event is
         * the request, the effect performs the navigation.
         */
        data object NavigateToAccount : Event

        data object NavigateToRegister : Event

        data object SendFeedback : Event

        data object ShareApp : Event

        data object DismissPremiumDialog : Event

        data object ShowPremiumDialog : Event

        data object ShowLanguageDialog : Event

        data object DismissLanguageDialog : Event

        data object ShowFontSizeDialog : Event

        data object DismissFontSizeDialog : Event

        data object ShowRateUsDialog : Event

        data object ShowTipsAgain : Event

        /**
         * Debug-only actions that manipulate the tips state directly, separate from the
         * user-facing ShowTipsAgain.
         */
        data object DebugResetTips : Event
        data object DebugForceNewSession : Event
        data object DebugMarkAllTipsDone : Event
        data object DebugSeedExistingUser : Event
        data class DebugSetTipsOverride(val enabled: Boolean) : Event

        // Re-reads the tips state shown in the debug panel.
        data object DebugRefreshTipsState : Event

        /**
         * A rate-us dialog answer, distinct from a plain dismiss.
         */
        data object GotProblemRateUsDialog : Event

        data object DismissRateUsDialog : Event

        data object RateApp : Event

        data object ShowEnjoymentDialog : Event

        data object DismissEnjoymentDialog : Event

        data object EnjoymentDialogYes : Event

        data object EnjoymentDialogNo : Event

        /**
         * Re-checks notification and microphone permissions, which may change outside the app.
         */
        data object CheckPermissions : Event

        data object OpenNotificationSettings : Event

        data object OpenMicrophoneSettings : Event

        data object DismissUpgradePrompt : Event
    }

    /**
     * Immutable snapshot of the settings screen. Several fields carry non-false defaults:
     * permissions start granted, the free allowance starts at 100 minutes with all 100 remaining,
     * and the desktop tray icon, meeting detection and tips start enabled.
     */
    data class State(
        val darkTheme: Boolean = false,
        val includeTimestamp: Boolean = false,
        val speakerDetectionEnabled: Boolean = false,
        // Resolved flag for the "Show speaker names" toggle; null when not resolved.
        val speakerNamesUiEnabled: Boolean? = null,
        val multilingualTranslationEnabled: Boolean = false,
        val autoDeleteRecordingEnabled: Boolean = false,
        // True when usage diagnostics are available.
        val usageDiagnosticsAvailable: Boolean = false,
        val userEmail: String? = null,
        val userDisplayName: String = "-",
        val userAvatarUrl: String? = null,
        val isLoading: Boolean = false,
        val isUserSubscribed: Boolean = false,
        val appVersion: String = "",
        val showPremiumDialog: Boolean = false,
        val showLanguageDialog: Boolean = false,
        val showFontSizeDialog: Boolean = false,
        val showEnjoymentDialog: Boolean = false,
        val showRateUsDialog: Boolean = false,
        val selectedLanguageCode: String = "",
        val hasNotificationPermission: Boolean = true,
        val hasMicrophonePermission: Boolean = true,
        val totalRecordingDurationMinutes: Double = 0.0,
        val maxFreeRecordingDurationMinutes: Int = 100,
        val remainingFreeMinutes: Int = 100,
        val desktopReviewUrl: String? = null,
        val usageCounters: List<UsageCounterState> = emptyList(),
        val featureAccessResult: FeatureAccessResult? = null,
        // True when running on the desktop target.
        val isDesktop: Boolean = false,
        // Desktop: whether the app starts at login.
        val launchAtLoginEnabled: Boolean = false,
        // Desktop: whether the menu bar / tray icon is shown.
        val showMenuBarIconEnabled: Boolean = true,
        // Desktop: whether meeting detection is on.
        val meetingDetectionEnabled: Boolean = true,
        // Desktop: whether meeting audio capture is supported.
        val meetingAudioAvailable: Boolean = false,
        // Desktop: whether meeting audio is captured too.
        val meetingAudioEnabled: Boolean = false,
        // Desktop: available audio-input devices.
        val microphones: List<AudioInputSource> = emptyList(),
        // Desktop: id of the chosen microphone source, or null when none is chosen.
        val selectedMicrophoneId: String? = null,
        // Whether the user belongs to an organization.
        val hasOrganization: Boolean = false,
        // Raw tips state value for debugging; empty when unknown.
        val debugTipsState: String = "",
        // Whether tips are enabled; on by default.
        val debugTipsEnabled: Boolean = true,
    ) : UiState

    /**
     * One-shot outputs to the screen, kept apart from State so a navigation or error is handled
     * once rather than replayed whenever the state is re-emitted.
     */
    sealed interface Effect : UiEffect {
        data class ShowError(val message: String) : Effect
        data object NavigateToAccount : Effect
        data object NavigateToRegister : Effect
        /**
         * The entry point tells the feedback screen where the user came from.
         */
        data class NavigateToFeedback(val entry: FeedbackEntryPoint) : Effect

        // Tells the screen that the tips were reset.
        data object TipsReset : Effect
    }
}

/*
 * Names each server-served config entry by the wire string it is stored under, so boolFlag can
 * find the list entry whose configName equals that string, and from can map a received name back
 * to its constant.
 */
package com.peldedex.zentetro.domain.model

/**
 * The key string is the only link to the server: boolFlag compares it exactly and case-sensitively
 * against configName, so a changed string makes that flag return its fallback.
 */
enum class RemoteConfigKey(val key: String) {
    SHOW_HARD_PAYWALL("showHardPaywall"),
    HARD_PAYWALL_DISMISS_TIMEOUT_SECONDS("hardPaywallDismissTimeoutSeconds"),
    FREE_USER_MAX_RECORDING_DURATION_SECONDS("freeUserMaxRecordingDurationSeconds"),
    PREMIUM_USER_MAX_RECORDING_DURATION_SECONDS("premiumUserMaxRecordingDurationSeconds"),
    TERMS_URL("termsAndConditionsUrl"),
    PRIVACY_POLICY_URL("privacyPolicyUrl"),
    SHOW_CUSTOM_PAYWALL("showCustomPaywall"),
    SHOW_WINBACK_OFFER_FLOW("showWinbackOfferFlow"),
    HAS_RECORDING_ABOVE_THRESHOLD("hasRecordingAboveThreshold"),
    WINBACK_OFFER_TIME_THRESHOLD_MINUTES("winbackOfferTimeThresholdMinutes"),
    WINBACK_OFFER_MIN_COMPLETED_RECORDINGS("winbackOfferMinCompletedRecordings"),
    FREE_USER_MAX_TOTAL_RECORDING_DURATION_MINUTES("freeUserMaxTotalRecordingDurationMinutes"),
    MAX_RETRY_COUNT("maxRetryCount"),
    DESKTOP_REVIEW_URL("desktopReviewUrl"),
    LIVE_RECORDING_CONTROLS_ENABLED("liveRecordingControlsEnabled"),
    NOTE_SCREEN_V2_ENABLED("noteScreenV2Enabled"),
    NOTE_FEEDBACK_ENABLED("noteFeedbackEnabled"),
    HOME_TIMELINE_V2("homeTimelineV2"),
    ASK_ANYTHING_ENABLED("askAnythingEnabled"),
    ASK_VOICE_INPUT_ENABLED("askVoiceInputEnabled"),
    ASK_HISTORY_SYNC_ENABLED("askHistorySyncEnabled"),
    RECORDING_SHEET_V2_ENABLED("recordingSheetV2Enabled"),
    TYPED_NOTES_ENABLED("typedNotesEnabled"),
    SUMMARY_PROGRESS_STEPS_ENABLED("summaryProgressStepsEnabled"),
    NOTE_LIVE_UPDATES_ENABLED("noteLiveUpdatesEnabled"),
    SPEAKER_NAMES_UI_ENABLED("speakerNamesUiEnabled"),
    SHARE_SHEET_ENABLED("shareSheetEnabled"),
    SHARE_SHEET_ATTENDEES_ENABLED("shareSheetAttendeesEnabled"),
    SHARE_PEOPLE_ENABLED("sharePeopleEnabled"),
    SHARE_ACCESS_V2_ENABLED("shareAccessV2Enabled"),
    SHARED_WITH_ME_ENABLED("sharedWithMeEnabled"),
    FOLDERS_V2("foldersV2"),
    NEW_USER_TIPS_ENABLED("newUserTipsEnabled"),
    TIPS_MAX_PER_SESSION("tipsMaxPerSession"),
    RECORDINGS_DELTA_SYNC("recordingsDeltaSync"),
    LAZY_TRANSCRIPTS("lazyTranscripts"),
    SESSION_REPLAY_CONSENT_MODE("sessionReplayConsentMode"),
    /**
     * Each key string should stay unique, because both from and boolFlag take the first match.
     */
    SESSION_REPLAY_SAMPLE_RATE("sessionReplaySampleRate");

    /**
     * from scans entries in declaration order and returns null instead of throwing for an unknown
     * name.
     */
    companion object {
        /** Resolve a wire key to its flag, or null for a key this client doesn't know. */
        fun from(key: String): RemoteConfigKey? = entries.firstOrNull { it.key == key }
    }
}

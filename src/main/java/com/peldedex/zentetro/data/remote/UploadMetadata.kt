package com.peldedex.zentetro.data.remote

/**
 * Builds the `meta_*` metadata map uploaded alongside an audio file.
 *
 * - `language` is only sent when known.
 * - Boolean flags are encoded as the literal strings "true"/"false".
 * - [keepTitle] is only emitted when true.
 */
fun buildUploadMetadata(
    userId: String,
    localRecordingId: Int,
    language: String? = null,
    speakerDetectionEnabled: Boolean = false,
    multilingualTranslationEnabled: Boolean = false,
    autoDeleteEnabled: Boolean = false,
    linkedAccountId: String? = null,
    originNudgeId: String? = null,
    calendarEventId: String? = null,
    startSource: String? = null,
    keepTitle: Boolean = false,
    contextEventId: String? = null
): Map<String, String> = mutableMapOf<String, String>().apply {
    // Optional values are left out entirely rather than sent as empty strings, so a missing key
    // means "not set".
    if (language != null) put("meta_language", language)
    put("meta_local-recording-id", localRecordingId.toString())
    put("meta_user-id", userId)
    // These three flags are always sent, as "true" or "false", so the receiver never has to assume
    // a default.
    put("meta_speaker-detection", speakerDetectionEnabled.toString())
    put("meta_multilingual-translation", multilingualTranslationEnabled.toString())
    put("meta_auto-delete", autoDeleteEnabled.toString())
    if (linkedAccountId != null) put("meta_linked-account-id", linkedAccountId)
    if (originNudgeId != null) put("meta_origin-nudge-id", originNudgeId)
    if (calendarEventId != null) put("meta_calendar-event-id", calendarEventId)
    if (startSource != null) put("meta_start-source", startSource)
    // A false keepTitle adds no key, so an absent key and "false" mean the same thing here.
    if (keepTitle) put("meta_keep-title", "true")
    if (contextEventId != null) put("meta_context-event-id", contextEventId)
}

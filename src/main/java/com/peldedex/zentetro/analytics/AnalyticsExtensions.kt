/*
 * Turns app actions into analytics records by building AnalyticsEvent objects, each with a fixed
 * type string and an ordered list of name/value Params, and handing them to the helper's logEvent.
 * One function writes a user property through setUserProperty instead. One composable logs a
 * screen view when it enters composition. Numbers and booleans always go out as strings through
 * toString, and a few pure bucket functions turn raw counts or durations into coarse range labels
 * before logging. The functions keep no state, so each call is independent and they can be called
 * in any order.
 */
package com.peldedex.zentetro.analytics

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

/**
 * Sends the same name as both screen_name and screen_class, so a screen's name and class always
 * match in the recorded event.
 */
fun AnalyticsHelper.logScreenView(screenName: String) {
    logEvent(AnalyticsEvent(
        type = "screen_view",
        extras = listOf(
            AnalyticsEvent.Param("screen_name", screenName),
            AnalyticsEvent.Param("screen_class", screenName),
        ),
    ))
}

/**
 * The flag picks between two event types rather than adding a parameter, so a retry is counted as
 * a separate event from the first send and carries no extras.
 */
fun AnalyticsHelper.logMessageSent(isRetry: Boolean = false) {
    logEvent(AnalyticsEvent(
        type = if (isRetry) "ai_message_sent_retry" else "ai_message_sent",
    ))
}

fun AnalyticsHelper.logMessageReceived(
    receivedSuccessfully: Boolean,
    promptTokens: Int? = null,
    completionTokens: Int? = null,
    totalTokens: Int? = null,
) {
    // The event type records only success or failure, and token counts go into the extras.
    logEvent(AnalyticsEvent(
        type = if (receivedSuccessfully) "ai_message_successful"
        else "ai_message_failed",
        extras = buildList {
            // Each token count is added only when it is non-null, so callers may pass any subset;
            // for example promptTokens = 12 with the other two null gives a single Param
            // prompt_tokens = "12".
            promptTokens?.let { add(AnalyticsEvent.Param("prompt_tokens", it.toString())) }
            completionTokens?.let { add(AnalyticsEvent.Param("completion_tokens", it.toString())) }
            totalTokens?.let { add(AnalyticsEvent.Param("total_tokens", it.toString())) }
        }.ifEmpty {
            // Runs only when all three counts were null. A successful reply with no counts gets a
            // missing = "1" marker, so it can be told apart from one that reported counts, while a
            // failed reply with no counts goes out with an empty extras list.
            if (receivedSuccessfully) {
                listOf(AnalyticsEvent.Param("missing", "1"))
            } else {
                emptyList()
            }
        },
    ))
}

/**
 * Logs one generic event type for all buttons, and the caller's id is the only thing that tells
 * them apart.
 */
fun AnalyticsHelper.logButtonClicked(buttonId: String) {
    logEvent(AnalyticsEvent(
        type = "button_clicked",
        extras = listOf(AnalyticsEvent.Param("button_id", buttonId)),
    ))
}

/**
 * The variant label is recorded exactly as the caller passes it.
 */
fun AnalyticsHelper.logHomeTimelineVariant(variant: String) {
    logEvent(AnalyticsEvent(
        type = "home_timeline_variant",
        extras = listOf(AnalyticsEvent.Param("variant", variant)),
    ))
}

/**
 * Source is forwarded unchanged, so it should use the same labels as logAddToFolderApplied and
 * logFolderCreated if those events are to be joined.
 */
fun AnalyticsHelper.logAddToFolderOpened(source: String) {
    logEvent(AnalyticsEvent(
        type = "add_to_folder_opened",
        extras = listOf(AnalyticsEvent.Param("source", source)),
    ))
}

/**
 * All three counts are sent as decimal strings, for example added 2, removed 0, created 1 become
 * "2", "0" and "1". Zero counts are still sent as "0" rather than left out.
 */
fun AnalyticsHelper.logAddToFolderApplied(source: String, added: Int, removed: Int, created: Int) {
    logEvent(AnalyticsEvent(
        type = "add_to_folder_applied",
        extras = listOf(
            AnalyticsEvent.Param("source", source),
            AnalyticsEvent.Param("added", added.toString()),
            AnalyticsEvent.Param("removed", removed.toString()),
            AnalyticsEvent.Param("created", created.toString()),
        ),
    ))
}

/**
 * Records the source of a new folder under the same key name that the add-to-folder events use.
 */
fun AnalyticsHelper.logFolderCreated(source: String) {
    logEvent(AnalyticsEvent(
        type = "folder_created",
        extras = listOf(AnalyticsEvent.Param("source", source)),
    ))
}

fun AnalyticsHelper.logFolderRenamed() {
    // Passes the type positionally with no extras, like the other parameterless events.
    logEvent(AnalyticsEvent("folder_renamed"))
}

/**
 * Sends the exact note count rather than a bucket, so a value of 0 is logged as "0".
 */
fun AnalyticsHelper.logFolderDeleted(noteCount: Int) {
    logEvent(AnalyticsEvent(
        type = "folder_deleted",
        extras = listOf(AnalyticsEvent.Param("note_count", noteCount.toString())),
    ))
}

/**
 * The via label is forwarded unchanged.
 */
fun AnalyticsHelper.logNoteAutoFiled(via: String) {
    logEvent(AnalyticsEvent(
        type = "note_auto_filed",
        extras = listOf(AnalyticsEvent.Param("via", via)),
    ))
}

/**
 * Expects a bucket label that the caller has already computed; this function does no bucketing
 * itself.
 */
fun AnalyticsHelper.logFolderOpened(noteCountBucket: String) {
    logEvent(AnalyticsEvent(
        type = "folder_opened",
        extras = listOf(AnalyticsEvent.Param("note_count_bucket", noteCountBucket)),
    ))
}

/**
 * Parameterless event; the event type is the only information recorded.
 */
fun AnalyticsHelper.logCreateNewConversation() {
    logEvent(AnalyticsEvent(
        type = "create_new_conversation",
    ))
}

/**
 * Only the fact of selection is recorded, not which conversation was selected.
 */
fun AnalyticsHelper.logConversationSelected() {
    logEvent(AnalyticsEvent(
        type = "conversation_selected"
    ))
}

/**
 * No message content or id is attached.
 */
fun AnalyticsHelper.logMessageCopied() {
    logEvent(AnalyticsEvent(
        type = "message_copied"
    ))
}

/**
 * Like the copy event, records only that a share happened.
 */
fun AnalyticsHelper.logMessageShared() {
    logEvent(AnalyticsEvent(
        type = "message_shared"
    ))
}

/**
 * Completion events for the auth and onboarding flows carry no extras and differ only in their
 * type string.
 */
fun AnalyticsHelper.logSignUpComplete() {
    logEvent(AnalyticsEvent(
        type = "sign_up_complete"
    ))
}

/**
 * Sign-in completion event with no parameters.
 */
fun AnalyticsHelper.logSignInComplete() {
    logEvent(AnalyticsEvent(
        type = "sign_in_complete"
    ))
}

/**
 * Guest entry is logged as its own type, separate from sign-up and sign-in.
 */
fun AnalyticsHelper.logContinueAsGuest() {
    logEvent(AnalyticsEvent(
        type = "continue_as_guest"
    ))
}

/**
 * Onboarding completion event with no parameters.
 */
fun AnalyticsHelper.logOnboardingComplete() {
    logEvent(AnalyticsEvent(
        type = "onboarding_complete"
    ))
}

/**
 * Logged separately from onboarding_complete, so the two can be counted on their own.
 */
fun AnalyticsHelper.logGuidedTranscriptionComplete() {
    logEvent(AnalyticsEvent(
        type = "guided_transcription_complete"
    ))
}

/**
 * Skip event with no parameters.
 */
fun AnalyticsHelper.logOnboardingSkip() {
    logEvent(AnalyticsEvent(
        type = "onboarding_skip"
    ))
}

/**
 * Success and error of the in-app review flow are separate types with no error details attached.
 */
fun AnalyticsHelper.logInAppReviewComplete() {
    logEvent(AnalyticsEvent(
        type = "in_app_review_complete"
    ))
}

/**
 * No error details are attached.
 */
fun AnalyticsHelper.logInAppReviewError() {
    logEvent(AnalyticsEvent(
        type = "in_app_review_error"
    ))
}

/**
 * The rewarded-ad events use an ad_ra prefix, and impression and reward are logged as separate
 * events.
 */
fun AnalyticsHelper.logRewardedAdImpression() {
    logEvent(AnalyticsEvent(
        type = "ad_ra_impression"
    ))
}

/**
 * Reward-earned event with no parameters.
 */
fun AnalyticsHelper.logRewardedAdReward() {
    logEvent(AnalyticsEvent(
        type = "ad_ra_reward_earned"
    ))
}

/**
 * Writes a user property instead of an event, so each call replaces the stored value rather than
 * adding a record; the count is stored as a decimal string.
 */
fun AnalyticsHelper.setUserTotalMessages(totalMessages: Int) {
    setUserProperty("messages_total", totalMessages.toString())
}

@Composable
fun TrackScreenViewEvent(
        screenName: String,
        analyticsHelper: UnifiedAnalyticsHelper = LocalAnalyticsHelper.current
) {
    // Keyed on Unit, the effect runs once when this composable enters composition and is not
    // re-run on recomposition, even if screenName changes; leaving and re-entering composition
    // logs again. The dispose block is empty because logging leaves nothing to release.
    DisposableEffect(Unit) {
        analyticsHelper.logScreenView(screenName)
        onDispose {}
    }
}

/**
 * The event type is built from direction, so each direction becomes its own type; for example
 * direction "back" gives type onboarding_step_back. The direction is also repeated as a Param.
 */
fun AnalyticsHelper.logOnboardingStepProgress(stepName: String, direction: String) {
    logEvent(
            AnalyticsEvent(
                    type = "onboarding_step_$direction",
                    extras =
                            listOf(
                                    AnalyticsEvent.Param("step_name", stepName),
                                    AnalyticsEvent.Param("direction", direction)
                            )
            )
    )
}

/**
 * Unlike the step-progress event, the type is fixed and the selection goes only in the extras.
 */
fun AnalyticsHelper.logOnboardingStepSelection(stepName: String, selection: String) {
    logEvent(
            AnalyticsEvent(
                    type = "onboarding_selection",
                    extras =
                            listOf(
                                    AnalyticsEvent.Param("step_name", stepName),
                                    AnalyticsEvent.Param("selection", selection)
                            )
            )
    )
}

/**
 * hasFreeTrial is sent as the string "true" or "false".
 */
fun AnalyticsHelper.logPaywallPlanSelected(planId: String, hasFreeTrial: Boolean) {
    logEvent(
            AnalyticsEvent(
                    type = "paywall_plan_selected",
                    extras =
                            listOf(
                                    AnalyticsEvent.Param("plan_id", planId),
                                    AnalyticsEvent.Param(
                                            "has_free_trial",
                                            hasFreeTrial.toString()
                                    )
                            )
            )
    )
}

/**
 * The new toggle state is sent as "true" or "false".
 */
fun AnalyticsHelper.logPaywallFreeTrialToggled(enabled: Boolean) {
    logEvent(
            AnalyticsEvent(
                    type = "paywall_free_trial_toggled",
                    extras = listOf(AnalyticsEvent.Param("enabled", enabled.toString()))
            )
    )
}

/**
 * Carries the same two Params as paywall_plan_selected, so the two events line up by plan id.
 */
fun AnalyticsHelper.logPaywallPurchaseInitiated(planId: String, hasFreeTrial: Boolean) {
    logEvent(
            AnalyticsEvent(
                    type = "paywall_purchase_initiated",
                    extras =
                            listOf(
                                    AnalyticsEvent.Param("plan_id", planId),
                                    AnalyticsEvent.Param(
                                            "has_free_trial",
                                            hasFreeTrial.toString()
                                    )
                            )
            )
    )
}

/**
 * Reports the plan type as a caller-supplied string instead of the free-trial flag used by the
 * earlier paywall events.
 */
fun AnalyticsHelper.logPaywallPurchaseSuccess(planId: String, planType: String) {
    logEvent(
            AnalyticsEvent(
                    type = "paywall_purchase_success",
                    extras =
                            listOf(
                                    AnalyticsEvent.Param("plan_id", planId),
                                    AnalyticsEvent.Param("plan_type", planType)
                            )
            )
    )
}

/**
 * The error code and message are forwarded unchanged as strings.
 */
fun AnalyticsHelper.logPaywallPurchaseError(errorCode: String, errorMessage: String) {
    logEvent(
            AnalyticsEvent(
                    type = "paywall_purchase_error",
                    extras =
                            listOf(
                                    AnalyticsEvent.Param(
                                            "error_code",
                                            errorCode
                                    ),
                                    AnalyticsEvent.Param(
                                            "error_message",
                                            errorMessage
                                    )
                            )
            )
    )
}

/**
 * Dismissal event with no parameters.
 */
fun AnalyticsHelper.logPaywallDismissed() {
    logEvent(AnalyticsEvent(type = "paywall_dismissed"))
}

/**
 * The restore flow has start, success and error events; only the error carries details.
 */
fun AnalyticsHelper.logPaywallRestoreInitiated() {
    logEvent(AnalyticsEvent(type = "paywall_restore_initiated"))
}

/**
 * Restore success event with no parameters.
 */
fun AnalyticsHelper.logPaywallRestoreSuccess() {
    logEvent(AnalyticsEvent(type = "paywall_restore_success"))
}

/**
 * Same error_code and error_message keys as the purchase error, so both error types can be queried
 * the same way.
 */
fun AnalyticsHelper.logPaywallRestoreError(errorCode: String, errorMessage: String) {
    logEvent(
            AnalyticsEvent(
                    type = "paywall_restore_error",
                    extras =
                            listOf(
                                    AnalyticsEvent.Param(
                                            "error_code",
                                            errorCode
                                    ),
                                    AnalyticsEvent.Param(
                                            "error_message",
                                            errorMessage
                                    )
                            )
            )
    )
}

/**
 * The two answers to the winback gift prompt are logged as separate types.
 */
fun AnalyticsHelper.logWinbackGiftOpenNow() {
    logEvent(AnalyticsEvent(type = "winback_gift_open_now"))
}

/**
 * Decline answer to the gift prompt, with no parameters.
 */
fun AnalyticsHelper.logWinbackGiftNoThanks() {
    logEvent(AnalyticsEvent(type = "winback_gift_no_thanks"))
}

/**
 * The winback offer events follow the same start, success and error pattern as the paywall events,
 * but without a plan id.
 */
fun AnalyticsHelper.logWinbackOfferPurchaseInitiated() {
    logEvent(AnalyticsEvent(type = "winback_offer_purchase_initiated"))
}

/**
 * Winback purchase success with no parameters.
 */
fun AnalyticsHelper.logWinbackOfferPurchaseSuccess() {
    logEvent(AnalyticsEvent(type = "winback_offer_purchase_success"))
}

/**
 * The error code and message are forwarded unchanged.
 */
fun AnalyticsHelper.logWinbackOfferPurchaseError(errorCode: String, errorMessage: String) {
    logEvent(
            AnalyticsEvent(
                    type = "winback_offer_purchase_error",
                    extras =
                            listOf(
                                    AnalyticsEvent.Param(
                                            "error_code",
                                            errorCode
                                    ),
                                    AnalyticsEvent.Param(
                                            "error_message",
                                            errorMessage
                                    )
                            )
            )
    )
}

// Live surfaces
fun AnalyticsHelper.logLiveSurfaceShown(surface: String, hasTitle: Boolean) {
    // hasTitle is sent as "true" or "false" together with the surface label.
    logEvent(
            AnalyticsEvent(
                    type = "live_surface_shown",
                    extras =
                            listOf(
                                    AnalyticsEvent.Param("surface", surface),
                                    AnalyticsEvent.Param("has_title", hasTitle.toString())
                            )
            )
    )
}

fun AnalyticsHelper.logLiveSurfaceUnavailable(reason: String) {
    // Records only the reason, not which surface was unavailable.
    logEvent(
            AnalyticsEvent(
                    type = "live_surface_unavailable",
                    extras = listOf(AnalyticsEvent.Param("reason", reason))
            )
    )
}

fun AnalyticsHelper.logLiveSurfaceAction(surface: String, action: String) {
    // Surface and action are both free-form strings supplied by the caller.
    logEvent(
            AnalyticsEvent(
                    type = "live_surface_action",
                    extras =
                            listOf(
                                    AnalyticsEvent.Param("surface", surface),
                                    AnalyticsEvent.Param("action", action)
                            )
            )
    )
}

fun AnalyticsHelper.logLiveSurfaceOpened(source: String) {
    // Records where the surface was opened from.
    logEvent(
            AnalyticsEvent(
                    type = "live_surface_opened",
                    extras = listOf(AnalyticsEvent.Param("source", source))
            )
    )
}

// Notes lifecycle analytics
fun notesDurationBucket(seconds: Long): String = when {
    // 60_000 / 1000 is integer division equal to 60, so the first bucket covers anything under 60
    // seconds, negatives included. Each branch is lower-inclusive and upper-exclusive: 59 gives
    // "<1m", 60 gives "1-5m", 299 gives "1-5m", 300 gives "5-15m", and 3600 or more gives "60m+".
    seconds < 60_000 / 1000 -> "<1m"
    seconds < 300 -> "1-5m"
    seconds < 900 -> "5-15m"
    seconds < 1800 -> "15-30m"
    seconds < 3600 -> "30-60m"
    else -> "60m+"
}

/**
 * Upper bounds are inclusive: 0 or any negative gives "0", 100 gives "1-100", 101 and 500 give
 * "101-500", and 501 gives "500+".
 */
fun notesCharsBucket(chars: Int): String = when {
    chars <= 0 -> "0"
    chars <= 100 -> "1-100"
    chars <= 500 -> "101-500"
    else -> "500+"
}

/**
 * Maps each name/value pair to a Param in argument order; with no pairs the extras list is empty.
 * Every notes event below goes through this helper.
 */
private fun AnalyticsHelper.logNotesEvent(type: String, vararg params: Pair<String, String>) {
    logEvent(AnalyticsEvent(type = type, extras = params.map { AnalyticsEvent.Param(it.first, it.second) }))
}

/**
 * Like the other one-line notes functions, the body is an expression, so it returns
 * logNotesEvent's Unit.
 */
fun AnalyticsHelper.logNotesSheetOpened(source: String) = logNotesEvent(
    "notes_sheet_opened",
    "source" to source
)

/**
 * Notes event with no parameters.
 */
fun AnalyticsHelper.logNotesConsentShown() = logNotesEvent("notes_consent_shown")

/**
 * Sends the exact number of seconds, not the duration bucket used by logNotesSaved.
 */
fun AnalyticsHelper.logNotesCancelledEarly(seconds: Long) = logNotesEvent(
    "notes_cancelled_early",
    "seconds" to seconds.toString()
)

/**
 * Minimise and restore are separate events with no parameters.
 */
fun AnalyticsHelper.logNotesMinimised() = logNotesEvent("notes_minimised")

fun AnalyticsHelper.logNotesRestored() = logNotesEvent("notes_restored")

/**
 * Only the bucket label from notesCharsBucket is sent, never the exact character count; for
 * example 250 characters is logged as "101-500".
 */
fun AnalyticsHelper.logNotesTyped(chars: Int) = logNotesEvent(
    "notes_typed",
    "chars_bucket" to notesCharsBucket(chars)
)

/**
 * The duration is bucketed through notesDurationBucket, for example 420 seconds gives "5-15m", and
 * the two flags are sent as "true" or "false".
 */
fun AnalyticsHelper.logNotesSaved(
    durationSeconds: Long,
    hasNotes: Boolean,
    hasCalendar: Boolean,
    titleSource: String
) = logNotesEvent(
    "notes_saved",
    "duration_bucket" to notesDurationBucket(durationSeconds),
    "has_notes" to hasNotes.toString(),
    "has_calendar" to hasCalendar.toString(),
    "title_source" to titleSource
)

/**
 * Logs that the discard dialog was shown; the choice made there is logged by logNotesDiscarded.
 */
fun AnalyticsHelper.logNotesDiscardDialogShown() =
    logNotesEvent("notes_discard_dialog_shown")

/**
 * keepNotes is sent as "true" or "false".
 */
fun AnalyticsHelper.logNotesDiscarded(keepNotes: Boolean) = logNotesEvent(
    "notes_discarded",
    "keep_notes" to keepNotes.toString()
)

/**
 * Sends the count exactly as passed, with no bucketing.
 */
fun AnalyticsHelper.logNotesLockHintShown(count: Int) =
    logNotesEvent("notes_lock_hint_shown", "count" to count.toString())

/**
 * pending is sent as "true" or "false".
 */
fun AnalyticsHelper.logNotesOpenedAfterSave(pending: Boolean) = logNotesEvent(
    "notes_opened_after_save",
    "pending" to pending.toString()
)

/**
 * Notes event with no parameters.
 */
fun AnalyticsHelper.logUserNotesEdited() = logNotesEvent("user_notes_edited")

/**
 * Notes event with no parameters.
 */
fun AnalyticsHelper.logSummaryUpdatedWithNotes() =
    logNotesEvent("summary_updated_with_notes")

/**
 * Guide opened and guide finished are separate events with no parameters.
 */
fun AnalyticsHelper.logCallRecordingGuideOpened() =
    logNotesEvent("call_recording_guide_opened")

/**
 * Guide finished event with no parameters.
 */
fun AnalyticsHelper.logCallRecordingGuideFinished() =
    logNotesEvent("call_recording_guide_finished")

/**
 * Sends the minutes as an exact decimal string together with the platform label.
 */
fun AnalyticsHelper.logCallRecordingImportCompleted(platform: String, minutesSinceGuide: Long) =
    logNotesEvent(
        "call_recording_import_completed",
        "platform" to platform,
        "minutes_since_guide" to minutesSinceGuide.toString()
    )

/**
 * The failure reason is forwarded unchanged.
 */
fun AnalyticsHelper.logCallRecordingImportFailed(reason: String) =
    logNotesEvent("call_recording_import_failed", "reason" to reason)

// Share & export analytics
fun AnalyticsHelper.logShareExportFormatSelected(format: String, gated: Boolean) {
    // gated is sent as "true" or "false" next to the chosen format.
    logEvent(AnalyticsEvent(
        type = "share_export_format_selected",
        extras = listOf(
            AnalyticsEvent.Param("format", format),
            AnalyticsEvent.Param("gated", gated.toString())
        )
    ))
}

/**
 * Records which item the upgrade prompt was shown for.
 */
fun AnalyticsHelper.logShareExportUpgradeShown(item: String) {
    logEvent(AnalyticsEvent(
        type = "share_export_upgrade_shown",
        extras = listOf(AnalyticsEvent.Param("item", item))
    ))
}

// Share sheet
fun shareSheetCountBucket(count: Int): String = when {
    // Upper bounds are inclusive: 0 or any negative gives "0", 2 gives "1-2", 3 gives "3-5", 5
    // gives "3-5", and 6 gives "6+".
    count <= 0 -> "0"
    count <= 2 -> "1-2"
    count <= 5 -> "3-5"
    else -> "6+"
}

fun AnalyticsHelper.logShareSheetOpened(
    hasPeople: Boolean,
    peopleCountBucket: String,
    calendarConnected: String,
    linkState: String,
    teamState: String,
    sharedView: Boolean
) {
    // The two Boolean flags are converted with toString, but calendarConnected, linkState and
    // teamState are strings and are sent exactly as given; peopleCountBucket is also sent
    // unchanged, with no bucketing here.
    logEvent(AnalyticsEvent(
        type = "share_sheet_opened",
        extras = listOf(
            AnalyticsEvent.Param("has_people", hasPeople.toString()),
            AnalyticsEvent.Param("people_count_bucket", peopleCountBucket),
            AnalyticsEvent.Param("calendar_connected", calendarConnected),
            AnalyticsEvent.Param("link_state", linkState),
            AnalyticsEvent.Param("team_state", teamState),
            AnalyticsEvent.Param("shared_view", sharedView.toString())
        )
    ))
}

fun AnalyticsHelper.logShareSheetShareText(tab: String, linkAppended: Boolean) {
    // linkAppended is sent as "true" or "false" with the tab label.
    logEvent(AnalyticsEvent(
        type = "share_sheet_share_text",
        extras = listOf(
            AnalyticsEvent.Param("tab", tab),
            AnalyticsEvent.Param("link_appended", linkAppended.toString())
        )
    ))
}

fun AnalyticsHelper.logShareSheetCopyLink(reEnabled: Boolean) {
    // reEnabled is sent as "true" or "false".
    logEvent(AnalyticsEvent(
        type = "share_sheet_copy_link",
        extras = listOf(AnalyticsEvent.Param("re_enabled", reEnabled.toString()))
    ))
}

fun AnalyticsHelper.logShareSheetShareLink() {
    // Share-link event with no parameters.
    logEvent(AnalyticsEvent(type = "share_sheet_share_link"))
}

fun AnalyticsHelper.logShareSheetCopyNotes() {
    // Copy-notes event with no parameters.
    logEvent(AnalyticsEvent(type = "share_sheet_copy_notes"))
}

fun AnalyticsHelper.logShareSheetExportOpen() {
    // Export-open event with no parameters.
    logEvent(AnalyticsEvent(type = "share_sheet_export_open"))
}

fun AnalyticsHelper.logShareSheetEmailNotes(recipientsBucket: String, singlePerson: Boolean) {
    // The recipients count goes in as a bucket label from the caller, and singlePerson as "true"
    // or "false".
    logEvent(AnalyticsEvent(
        type = "share_sheet_email_notes",
        extras = listOf(
            AnalyticsEvent.Param("recipients_bucket", recipientsBucket),
            AnalyticsEvent.Param("single_person", singlePerson.toString())
        )
    ))
}

fun AnalyticsHelper.logShareSheetEmailFailed(reason: String) {
    // The failure reason is forwarded unchanged.
    logEvent(AnalyticsEvent(
        type = "share_sheet_email_failed",
        extras = listOf(AnalyticsEvent.Param("reason", reason))
    ))
}

fun AnalyticsHelper.logShareSheetSharePeople() {
    // Share-people event with no parameters.
    logEvent(AnalyticsEvent(type = "share_sheet_share_people"))
}

fun AnalyticsHelper.logShareSheetAttendeesExpand() {
    // Attendees-expand event with no parameters.
    logEvent(AnalyticsEvent(type = "share_sheet_attendees_expand"))
}

fun AnalyticsHelper.logShareSheetLinkAccess(on: Boolean) {
    // The new state is sent under the key on as "true" or "false".
    logEvent(AnalyticsEvent(
        type = "share_sheet_link_access",
        extras = listOf(AnalyticsEvent.Param("on", on.toString()))
    ))
}

fun AnalyticsHelper.logShareSheetTeamToggle(on: Boolean) {
    // Uses the same on key as the link-access event.
    logEvent(AnalyticsEvent(
        type = "share_sheet_team_toggle",
        extras = listOf(AnalyticsEvent.Param("on", on.toString()))
    ))
}

fun AnalyticsHelper.logShareSheetInviteTeammate(hasTeam: Boolean) {
    // hasTeam is sent as "true" or "false".
    logEvent(AnalyticsEvent(
        type = "share_sheet_invite_teammate",
        extras = listOf(AnalyticsEvent.Param("has_team", hasTeam.toString()))
    ))
}

fun AnalyticsHelper.logShareSheetCalendarCard(action: String) {
    // The action label is forwarded unchanged.
    logEvent(AnalyticsEvent(
        type = "share_sheet_calendar_card",
        extras = listOf(AnalyticsEvent.Param("action", action))
    ))
}

fun AnalyticsHelper.logShareSheetBlocked(action: String, reason: String) {
    // Action and reason are both forwarded unchanged.
    logEvent(AnalyticsEvent(
        type = "share_sheet_blocked",
        extras = listOf(
            AnalyticsEvent.Param("action", action),
            AnalyticsEvent.Param("reason", reason)
        )
    ))
}

// Invite teammate
fun AnalyticsHelper.logInviteTeammateSent(createdTeam: Boolean, emailDelivered: Boolean, count: Int = 1) {
    // count defaults to 1, so a caller sending a single invite can leave it out; the two flags are
    // sent as "true" or "false".
    logEvent(AnalyticsEvent(
        type = "invite_teammate_sent",
        extras = listOf(
            AnalyticsEvent.Param("created_team", createdTeam.toString()),
            AnalyticsEvent.Param("email_delivered", emailDelivered.toString()),
            AnalyticsEvent.Param("count", count.toString())
        )
    ))
}

// People sharing
fun AnalyticsHelper.logNoteSharedWithPeople(count: Int, sent: Int, fromSuggestions: Int) {
    // All three counts are sent as exact decimal strings.
    logEvent(AnalyticsEvent(
        type = "note_shared_with_people",
        extras = listOf(
            AnalyticsEvent.Param("count", count.toString()),
            AnalyticsEvent.Param("sent", sent.toString()),
            AnalyticsEvent.Param("from_suggestions", fromSuggestions.toString())
        )
    ))
}

fun AnalyticsHelper.logNotePersonShareRemoved() {
    // Removal event with no parameters; it does not say which person was removed.
    logEvent(AnalyticsEvent(type = "note_person_share_removed"))
}

fun AnalyticsHelper.logNoteAccessLevelChanged(level: String) {
    // The access level label is forwarded unchanged.
    logEvent(AnalyticsEvent(
        type = "note_access_level_changed",
        extras = listOf(AnalyticsEvent.Param("level", level))
    ))
}

fun AnalyticsHelper.logNoteAccessRequestResolved(granted: Boolean) {
    // The Boolean is turned into the word "grant" or "decline" under the key decision, not into
    // "true" or "false".
    logEvent(AnalyticsEvent(
        type = "note_access_request_resolved",
        extras = listOf(AnalyticsEvent.Param(
            "decision",
            if (granted) "grant" else "decline"
        ))
    ))
}

// Feature tips
fun AnalyticsHelper.logTipShown(tipId: String, screen: String, sessionIndex: Int, impression: Int) {
    // sessionIndex and impression are sent as decimal strings next to the tip and screen ids.
    logEvent(AnalyticsEvent(
        type = "tip_shown",
        extras = listOf(
            AnalyticsEvent.Param("tip_id", tipId),
            AnalyticsEvent.Param("screen", screen),
            AnalyticsEvent.Param("session_index", sessionIndex.toString()),
            AnalyticsEvent.Param("impression", impression.toString())
        )
    ))
}

fun AnalyticsHelper.logTipDone(tipId: String, method: String) {
    // Records how the tip was completed.
    logEvent(AnalyticsEvent(
        type = "tip_done",
        extras = listOf(
            AnalyticsEvent.Param("tip_id", tipId),
            AnalyticsEvent.Param("method", method)
        )
    ))
}

fun AnalyticsHelper.logTipSkipped(tipId: String, remaining: Int) {
    // remaining is sent as a decimal string.
    logEvent(AnalyticsEvent(
        type = "tip_skipped",
        extras = listOf(
            AnalyticsEvent.Param("tip_id", tipId),
            AnalyticsEvent.Param("remaining", remaining.toString())
        )
    ))
}

fun AnalyticsHelper.logTipExpired(tipId: String) {
    // Tip-expired event; only the tip id is recorded.
    logEvent(AnalyticsEvent(
        type = "tip_expired",
        extras = listOf(AnalyticsEvent.Param("tip_id", tipId))
    ))
}

fun AnalyticsHelper.logTipsReset(source: String = "settings") {
    // If the caller gives no source, it defaults to "settings".
    logEvent(AnalyticsEvent(
        type = "tips_reset",
        extras = listOf(AnalyticsEvent.Param("source", source))
    ))
}

fun AnalyticsHelper.logSharedWithMeOpened() {
    // Opening the shared-with-me list and opening a single shared note are separate events with no
    // parameters.
    logEvent(AnalyticsEvent(type = "shared_with_me_opened"))
}

fun AnalyticsHelper.logSharedNoteOpened() {
    // Event with no parameters.
    logEvent(AnalyticsEvent(type = "shared_note_opened"))
}

// Feedback
fun AnalyticsHelper.logFeedbackScreenViewed(entry: String) {
    // Records which entry point the feedback screen was opened from.
    logEvent(AnalyticsEvent(
        type = "feedback_screen_viewed",
        extras = listOf(AnalyticsEvent.Param("entry", entry))
    ))
}

fun AnalyticsHelper.logFeedbackShared(
    entry: String,
    rating: Int,
    topics: String,
    hasMessage: Boolean,
    hasScreenshot: Boolean
) {
    // rating is sent as a decimal string and the two flags as "true" or "false"; topics is a
    // single caller-built string, so any list of topics has to be joined into one string before
    // the call.
    logEvent(AnalyticsEvent(
        type = "feedback_shared",
        extras = listOf(
            AnalyticsEvent.Param("entry", entry),
            AnalyticsEvent.Param("rating", rating.toString()),
            AnalyticsEvent.Param("topics", topics),
            AnalyticsEvent.Param("has_message", hasMessage.toString()),
            AnalyticsEvent.Param("has_screenshot", hasScreenshot.toString())
        )
    ))
}

fun AnalyticsHelper.logFeedbackShareFailed(entry: String, reason: String) {
    // The entry point is sent along with the failure reason, using the same key as the viewed and
    // shared events.
    logEvent(AnalyticsEvent(
        type = "feedback_share_failed",
        extras = listOf(
            AnalyticsEvent.Param("entry", entry),
            AnalyticsEvent.Param("reason", reason)
        )
    ))
}

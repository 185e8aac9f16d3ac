/*
 * Maps each TipId to the localized title and body resources a tip bubble shows, through two
 * parallel when expressions. Both return null for NOTE_SPEAKER_NAMES, so callers get nullable
 * results and must decide what to show for an id with no copy. Neither when has an else branch, so
 * adding a TipId value stops compilation until both functions map it.
 */
package com.peldedex.zentetro.presentation.ui.component.tips

import com.peldedex.zentetro.domain.model.tips.TipId

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.tip_home_ask_body
import zentetro.composeapp.generated.resources.tip_home_ask_title
import zentetro.composeapp.generated.resources.tip_home_call_recording_body
import zentetro.composeapp.generated.resources.tip_home_call_recording_title
import zentetro.composeapp.generated.resources.tip_home_folders_body
import zentetro.composeapp.generated.resources.tip_home_folders_title
import zentetro.composeapp.generated.resources.tip_home_import_body
import zentetro.composeapp.generated.resources.tip_home_import_title
import zentetro.composeapp.generated.resources.tip_home_record_body
import zentetro.composeapp.generated.resources.tip_home_record_title
import zentetro.composeapp.generated.resources.tip_note_ask_body
import zentetro.composeapp.generated.resources.tip_note_ask_title
import zentetro.composeapp.generated.resources.tip_note_insights_body
import zentetro.composeapp.generated.resources.tip_note_insights_title
import zentetro.composeapp.generated.resources.tip_note_rate_body
import zentetro.composeapp.generated.resources.tip_note_rate_title

import org.jetbrains.compose.resources.StringResource

/**
 * The localized [StringResource] pair (title, body) for every [TipId].
 *
 * [TipId.NOTE_SPEAKER_NAMES] has no copy and resolves to null.
 */
fun TipId.titleRes(): StringResource? = when (this) {
    // Each resource name is tip_ plus the lowercased id plus _title, and bodyRes uses the same
    // stem with _body.
    TipId.HOME_RECORD -> Res.string.tip_home_record_title
    TipId.HOME_IMPORT -> Res.string.tip_home_import_title
    TipId.HOME_ASK -> Res.string.tip_home_ask_title
    TipId.HOME_FOLDERS -> Res.string.tip_home_folders_title
    TipId.HOME_CALL_RECORDING -> Res.string.tip_home_call_recording_title
    TipId.NOTE_INSIGHTS -> Res.string.tip_note_insights_title
    TipId.NOTE_ASK -> Res.string.tip_note_ask_title
    TipId.NOTE_RATE -> Res.string.tip_note_rate_title
    // Null rather than a placeholder string; bodyRes returns null for the same id, so title and
    // body are either both present or both absent.
    TipId.NOTE_SPEAKER_NAMES -> null
}

/**
 * Must stay branch for branch in step with titleRes so that no id gets a title without a body.
 */
fun TipId.bodyRes(): StringResource? = when (this) {
    TipId.HOME_RECORD -> Res.string.tip_home_record_body
    TipId.HOME_IMPORT -> Res.string.tip_home_import_body
    TipId.HOME_ASK -> Res.string.tip_home_ask_body
    TipId.HOME_FOLDERS -> Res.string.tip_home_folders_body
    TipId.HOME_CALL_RECORDING -> Res.string.tip_home_call_recording_body
    TipId.NOTE_INSIGHTS -> Res.string.tip_note_insights_body
    TipId.NOTE_ASK -> Res.string.tip_note_ask_body
    TipId.NOTE_RATE -> Res.string.tip_note_rate_body
    TipId.NOTE_SPEAKER_NAMES -> null
}

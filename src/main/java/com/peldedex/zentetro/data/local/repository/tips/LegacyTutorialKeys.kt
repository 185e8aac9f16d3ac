/*
 * Holds the preference key strings of the old tutorial flags, plus a list of all of them in
 * declaration order.
 */
package com.peldedex.zentetro.data.local.repository.tips

/** Legacy tutorial preference keys read by [LegacyTipMigration]. */
object LegacyTutorialKeys {
    /**
     * The welcome, share and label keys map to no tip in the migration; they only affect whether
     * the user counts as existing.
     */
    const val WELCOME_RECORDING_OVERLAY = "tutorial_welcome_recording_overlay_shown"
    const val WELCOME_RECORDING_CARD = "tutorial_welcome_recording_card_shown"
    const val RECORD_BUTTON_OVERLAY = "tutorial_record_button_overlay_shown"
    const val RECORD_BUTTON_INTERACTION = "tutorial_record_button_interaction_shown"
    const val NEW_NOTE_BUTTON_OVERLAY = "tutorial_new_note_button_overlay_shown"
    const val NEW_NOTE_BUTTON_INTERACTION = "tutorial_new_note_button_interaction_shown"
    /**
     * The migration reads this key twice, so it marks both the insights tip and the ask tip as
     * done.
     */
    const val ASK_AI_BUTTON = "tutorial_ask_ai_button_shown"
    const val ASK_AI_INSIGHT_SHEET = "tutorial_ask_ai_insight_sheet_shown"
    const val SHARE_BUTTON = "tutorial_share_button_shown"
    const val LABEL_BUTTON = "tutorial_label_button_shown"
    const val GUIDED_RECORDING = "guided_recording_shown"
    const val AI_CHAT_COMPLETED = "ai_chat_completed"

    /**
     * Lists all twelve constants above; a new constant not added here is skipped by anything
     * iterating this list.
     */
    val all =
        listOf(
            WELCOME_RECORDING_OVERLAY,
            WELCOME_RECORDING_CARD,
            RECORD_BUTTON_OVERLAY,
            RECORD_BUTTON_INTERACTION,
            NEW_NOTE_BUTTON_OVERLAY,
            NEW_NOTE_BUTTON_INTERACTION,
            ASK_AI_BUTTON,
            ASK_AI_INSIGHT_SHEET,
            SHARE_BUTTON,
            LABEL_BUTTON,
            GUIDED_RECORDING,
            AI_CHAT_COMPLETED,
        )
}

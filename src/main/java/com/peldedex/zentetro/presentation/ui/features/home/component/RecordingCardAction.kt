package com.peldedex.zentetro.presentation.ui.features.home.component

/**
 * Actions of a recording card, each with a stable `buttonId` identifier.
 */
enum class RecordingCardAction(val buttonId: String) {
    // Row body and status
    OPEN("card_open"),
    /**
     * buttonId strings are the stable identity; renaming an enum constant is harmless but changing
     * a string changes what callers match on.
     */
    OPEN_PROCESSING("card_open_processing"),
    STATUS_ICON("card_status_icon"),
    LONG_PRESS("card_long_press"),
    // Player slot
    PLAY("card_play"),
    PAUSE("card_pause"),
    // AI slot
    DOWNLOAD("card_download"),
    INSIGHTS("card_insights"),
    CHAT("card_chat"),
    RETRY("card_retry"),
    // Inline rename
    RENAME_INLINE("card_rename_inline"),
    // Trailing menu
    MENU("card_menu"),
    /**
     * Every buttonId carries the "card_" prefix and must stay unique across all entries.
     */
    MENU_RENAME("card_menu_rename"),
    MENU_SHARE_AS("card_menu_share_as"),
    MENU_CREATE_LINK("card_menu_create_link"),
    MENU_RETRANSCRIBE("card_menu_retranscribe"),
    MENU_LABEL("card_menu_label"),
    MENU_DELETE_AUDIO("card_menu_delete_audio"),
    MENU_DELETE("card_menu_delete"),
    // Delete confirmation buttons
    DELETE_CONFIRMED("card_delete_confirmed"),
    DELETE_AUDIO_CONFIRMED("card_delete_audio_confirmed"),
    // Swipe shortcuts
    SWIPE_LEADING_OPEN("card_swipe_leading_open"),
    SWIPE_TRAILING_OPEN("card_swipe_trailing_open"),
    SWIPE_INSIGHTS("card_swipe_insights"),
    SWIPE_ASK("card_swipe_ask"),
    SWIPE_FOLDER("card_swipe_folder"),
    SWIPE_SHARE("card_swipe_share"),
    SWIPE_DELETE("card_swipe_delete"),
    // Further menu entries
    MENU_OPEN_ITEM("card_menu_open"),
    MENU_INSIGHTS("card_menu_insights"),
    MENU_ASK("card_menu_ask"),
    MENU_SELECT("card_menu_select")
}

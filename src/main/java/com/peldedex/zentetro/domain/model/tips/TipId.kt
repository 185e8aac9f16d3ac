/*
 * Gives each tip a stable string key and resolves a key back to its entry.
 */
package com.peldedex.zentetro.domain.model.tips

/**
 * Стабильные id подсказок со строковыми ключами; [Companion.fromKey]
 * находит запись по ключу.
 */
enum class TipId(val key: String) {
    HOME_RECORD("home_record"),
    HOME_IMPORT("home_import"),
    HOME_ASK("home_ask"),
    HOME_FOLDERS("home_folders"),
    HOME_CALL_RECORDING("home_call_recording"),
    NOTE_INSIGHTS("note_insights"),
    NOTE_ASK("note_ask"),
    NOTE_RATE("note_rate"),
    NOTE_SPEAKER_NAMES("note_speaker_names"),
    ;

    companion object {
        /**
         * Scans the entries in order and returns the first whose key matches, or null for an
         * unknown key, so each key must stay distinct.
         */
        fun fromKey(key: String): TipId? = entries.firstOrNull { it.key == key }
    }
}

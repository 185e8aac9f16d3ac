package com.peldedex.zentetro.data.local.repository.tips

import com.peldedex.zentetro.domain.model.tips.TipId

/**
 * Maps the legacy tutorial boolean keys (see [LegacyTutorialKeys]) onto the set of [TipId]s
 * to treat as done, and decides whether the user is an existing one.
 */
object LegacyTipMigration {

    /**
     * Keys absent from legacy count as unset, so an empty map with no recordings gives no done
     * tips and a fresh user.
     */
    fun migrate(legacy: Map<String, Boolean>, completedRealRecordings: Long): MigrationResult {
        // True if any of the given legacy keys is set.
        fun on(vararg keys: String) = keys.any { legacy[it] == true }

        val done = buildSet {
            // One real recording is enough to skip the record tip, even when no legacy flag was
            // ever set.
            if (on(
                    LegacyTutorialKeys.RECORD_BUTTON_OVERLAY,
                    LegacyTutorialKeys.RECORD_BUTTON_INTERACTION,
                    LegacyTutorialKeys.GUIDED_RECORDING,
                ) || completedRealRecordings >= 1
            ) {
                add(TipId.HOME_RECORD)
            }
            if (on(LegacyTutorialKeys.NEW_NOTE_BUTTON_OVERLAY, LegacyTutorialKeys.NEW_NOTE_BUTTON_INTERACTION)) {
                add(TipId.HOME_IMPORT)
            }
            if (on(LegacyTutorialKeys.ASK_AI_BUTTON, LegacyTutorialKeys.ASK_AI_INSIGHT_SHEET)) {
                add(TipId.NOTE_INSIGHTS)
            }
            // ASK_AI_BUTTON also feeds NOTE_INSIGHTS above, so that one flag marks both tips done.
            if (on(LegacyTutorialKeys.AI_CHAT_COMPLETED, LegacyTutorialKeys.ASK_AI_BUTTON)) {
                add(TipId.NOTE_ASK)
            }
        }

        // Any legacy flag set, or a completed real recording, marks an existing user.
        val existingUser = legacy.values.any { it } || completedRealRecordings >= 1
        return MigrationResult(done = done, existingUser = existingUser)
    }
}

/*
 * Answers each capability query with false and each pin or tile request with NOT_SUPPORTED,
 * without side effects.
 */
package com.peldedex.zentetro.platform.shortcuts

/** Fallback for platforms without shortcut affordances. */
object UnsupportedShortcutsManager : ShortcutsManager {
    override val canPinWidgets: Boolean = false
    override val supportsQuickSettingsTile: Boolean = false
    override val canRequestQuickSettingsTile: Boolean = false

    override suspend fun pinRecordingWidget(): ShortcutResult =
        ShortcutResult.NOT_SUPPORTED

    override suspend fun pinMeetingWidget(): ShortcutResult =
        ShortcutResult.NOT_SUPPORTED

    override suspend fun requestQuickSettingsTile(): ShortcutResult =
        ShortcutResult.NOT_SUPPORTED

    /**
     * Does nothing, since this manager never pins a meeting widget that could need refreshing or
     * clearing.
     */
    override fun refreshMeetingWidget() {}

    override suspend fun clearMeetingWidget() {}
}

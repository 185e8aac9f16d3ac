package com.peldedex.zentetro.platform.shortcuts

/**
 * The platform shortcut layer: in-app launcher buttons ("pin to home"), the
 * meeting widget, and the system Quick Settings tile.
 */
interface ShortcutsManager {
    /** Whether the launcher can pin app widgets. */
    val canPinWidgets: Boolean

    /** Whether the quick-settings tile can exist on this OS. */
    val supportsQuickSettingsTile: Boolean

    /** Whether a request to add the quick-settings tile can be made. */
    val canRequestQuickSettingsTile: Boolean

    /** Ask the launcher to pin the single-tap recording affordance. */
    suspend fun pinRecordingWidget(): ShortcutResult

    /** Ask the launcher to pin the meeting affordance. */
    suspend fun pinMeetingWidget(): ShortcutResult

    /** Ask the system to add the Quick Settings tile. */
    suspend fun requestQuickSettingsTile(): ShortcutResult

    /** Mirror capture state onto the pinned meeting affordance. */
    fun refreshMeetingWidget()

    /** Reset any pinned meeting widget to its idle state. */
    suspend fun clearMeetingWidget()
}

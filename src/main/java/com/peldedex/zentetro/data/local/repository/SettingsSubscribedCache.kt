package com.peldedex.zentetro.data.local.repository

import com.russhwolf.settings.Settings

/**
 * Subscribed-flag cache backed by multiplatform-settings. The legacy
 * `ls_is_subscribed` flag is migrated to the `desktop_is_subscribed` key.
 */
class SettingsSubscribedCache(
    private val settings: Settings,
) : SubscribedCache {
    override fun get(): Boolean {
        // The migration is checked on every read. After the legacy key is removed, this branch is
        // skipped.
        if (settings.hasKey(LEGACY_SUBSCRIBED_KEY)) {
            // One-time migration from the legacy key.
            val legacy = settings.getBoolean(LEGACY_SUBSCRIBED_KEY, false)
            settings.remove(LEGACY_SUBSCRIBED_KEY)
            // An existing new value always wins, and the legacy value only fills an empty key.
            if (!settings.hasKey(SUBSCRIBED_KEY)) settings.putBoolean(SUBSCRIBED_KEY, legacy)
        }
        return settings.getBoolean(SUBSCRIBED_KEY, false)
    }

    override fun set(subscribed: Boolean) = settings.putBoolean(SUBSCRIBED_KEY, subscribed)

    override fun clear() {
        // Both keys are removed, so a later get cannot migrate a stale legacy value back in.
        settings.remove(SUBSCRIBED_KEY)
        settings.remove(LEGACY_SUBSCRIBED_KEY)
    }

    private companion object {
        const val SUBSCRIBED_KEY = "desktop_is_subscribed"
        const val LEGACY_SUBSCRIBED_KEY = "ls_is_subscribed"
    }
}

package com.peldedex.zentetro.data.local.datasource.setting

import com.russhwolf.settings.ExperimentalSettingsApi
import com.russhwolf.settings.ObservableSettings
import com.russhwolf.settings.Settings
import com.russhwolf.settings.coroutines.getBooleanFlow
import com.russhwolf.settings.coroutines.getBooleanOrNullFlow
import com.russhwolf.settings.coroutines.getIntOrNullFlow
import com.russhwolf.settings.coroutines.getStringOrNullFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Key-value settings by string key. The flows follow later changes when the settings are
 * observable (the desktop Preferences store is) and give the current value once otherwise.
 */
@OptIn(ExperimentalSettingsApi::class)
class PreferenceManager(private val settings: Settings) {

    /**
     * Checked on every access. A non-observable store turns every flow below into a one-shot
     * snapshot.
     */
    private val observable: ObservableSettings? get() = settings as? ObservableSettings

    /**
     * Emits null while the key is unset. Unlike getNonFlowString, there is no empty-string
     * default.
     */
    fun getString(key: String): Flow<String?> =
        observable?.getStringOrNullFlow(key) ?: flowOf(settings.getStringOrNull(key))

    /** The stored string, or an empty one when none is stored. */
    fun getNonFlowString(key: String): String = settings.getString(key, "")

    fun getStringOrNull(key: String): String? = settings.getStringOrNull(key)

    fun setString(key: String, value: String) = settings.putString(key, value)

    /**
     * Emits null while unset; callers choose their own default.
     */
    fun getInt(key: String): Flow<Int?> =
        observable?.getIntOrNullFlow(key) ?: flowOf(settings.getIntOrNull(key))

    fun setInt(key: String, value: Int) = settings.putInt(key, value)

    fun getBoolean(key: String): Flow<Boolean?> =
        observable?.getBooleanOrNullFlow(key) ?: flowOf(settings.getBooleanOrNull(key))

    /**
     * Unlike the overload above, a missing key emits defaultValue instead of null.
     */
    fun getBoolean(key: String, defaultValue: Boolean): Flow<Boolean> =
        observable?.getBooleanFlow(key, defaultValue) ?: flowOf(settings.getBoolean(key, defaultValue))

    fun setBoolean(key: String, value: Boolean) = settings.putBoolean(key, value)

    /**
     * Plain read with no flow; defaultValue is returned when the key is missing.
     */
    fun getLong(key: String, defaultValue: Long): Long = settings.getLong(key, defaultValue)

    fun setLong(key: String, value: Long) = settings.putLong(key, value)

    fun remove(key: String) = settings.remove(key)

    /**
     * Removes every key in the store, including ones other classes wrote through the same
     * Settings.
     */
    fun clearPreferences() = settings.clear()
}

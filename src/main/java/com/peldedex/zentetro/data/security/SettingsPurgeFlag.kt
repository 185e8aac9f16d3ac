/*
 * Stores the purge flag as a boolean in Settings under a configurable key.
 */
package com.peldedex.zentetro.data.security

import com.russhwolf.settings.Settings

/** Lightweight adapter around multiplatform-settings. */
class SettingsPurgeFlag(
   private val settings: Settings,
   private val key: String = KEY,
) : PurgeFlag {
   /**
    * An unset key reads as false, so fresh storage counts as not yet purged.
    */
   override suspend fun isPurged(): Boolean = settings.getBoolean(key, false)
   override suspend fun markPurged() = settings.putBoolean(key, true)

   companion object {
      const val KEY = "did_purge_openai_key_v1"
   }
}

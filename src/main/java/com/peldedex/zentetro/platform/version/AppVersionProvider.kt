package com.peldedex.zentetro.platform.version

import com.peldedex.zentetro.BuildKonfig

/**
 * Desktop-specific implementation of AppVersionProvider.
 * Provides app version information from the KMP build config.
 */
class AppVersionProvider {
    fun getVersionName(): String {
        return BuildKonfig.VERSION_NAME
    }

    fun getVersionCode(): Int {
        // A version code that is not a whole number reads as 0 instead of throwing.
        return BuildKonfig.VERSION_CODE.toIntOrNull() ?: 0
    }

    /**
     * Returns the raw code string, so it keeps values getVersionCode turns into 0.
     */
    fun getBuildNumber(): String {
        return BuildKonfig.VERSION_CODE
    }
}

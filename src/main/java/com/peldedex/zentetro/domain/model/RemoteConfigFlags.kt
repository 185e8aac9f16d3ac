package com.peldedex.zentetro.domain.model

/**
 * Reads a server-served boolean flag out of the app-config list.
 *
 * The value is trimmed and matched against `true`/`false` case-insensitively;
 * [fallback] is returned only when the key is missing or the value is neither.
 */
fun List<AppRemoteConfig>.boolFlag(key: RemoteConfigKey, fallback: Boolean): Boolean {
    // The first matching entry wins when the list holds duplicate names.
    val raw = firstOrNull { it.configName == key.key }
        ?.configValue
        ?.trim()
        ?.lowercase()
    // Values such as "1", "yes" or "" fall through to the fallback.
    return when (raw) {
        "true" -> true
        "false" -> false
        else -> fallback
    }
}

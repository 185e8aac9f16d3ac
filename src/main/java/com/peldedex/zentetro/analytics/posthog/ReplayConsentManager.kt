package com.peldedex.zentetro.analytics.posthog

import com.peldedex.zentetro.data.local.datasource.setting.PreferenceManager
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.RemoteConfigKey
import com.peldedex.zentetro.domain.model.analytics.ReplayConsentChoice
import com.peldedex.zentetro.domain.model.analytics.ReplayConsentMode
import com.peldedex.zentetro.domain.model.analytics.ReplayConsentRules
import com.posthog.kmp.PostHogContext
import io.github.aakira.napier.Napier
import kotlin.random.Random
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.datetime.TimeZone

/**
 * Owns the "should this install record session replays" decision.
 *
 * Default capture = OFF. The decision combines the cached remote-config consent mode, the
 * user's stored choice, the system time zone and a sampling rate.
 *
 * If the remote-config cache can't be read, an empty config is used instead.
 */
class ReplayConsentManager(
    private val preferenceManager: PreferenceManager,
    private val database: ZenteTroDatabase
) {
    companion object {
        private const val CHOICE_KEY = "replay_consent_choice"
    }

    private val _captureAllowed = MutableStateFlow(false)
    val captureAllowed: StateFlow<Boolean> = _captureAllowed.asStateFlow()
    private val _shouldAsk = MutableStateFlow(false)
    val shouldAsk: StateFlow<Boolean> = _shouldAsk.asStateFlow()

    private var mode: ReplayConsentMode = ReplayConsentMode.REGIONAL

    /** True when replay machinery is usable at all. */
    val isAvailable: Boolean get() = ProductInsights.isConfigured() && mode != ReplayConsentMode.OFF

    /**
     * Later calls re-read the cache and stored choice and overwrite both flows, so the most recent
     * call wins.
     */
    fun start(context: PostHogContext, debug: Boolean = false) {
        if (!ProductInsights.isConfigured()) return  // not configured: nothing to start
        val cfg = readCachedRemoteConfig()
        // Read before the OFF early return below, so isAvailable and setChoice see the remote mode
        // even when the SDK is not started.
        mode = ReplayConsentMode.from(cfg[RemoteConfigKey.SESSION_REPLAY_CONSENT_MODE.key])
        val choice = storedChoice()
        val region = runCatching { TimeZone.currentSystemDefault().id }.getOrNull()
        // A missing or non-numeric rate falls back to 1.0, so every eligible launch is sampled;
        // "0.25" gives 0.25.
        val sampleRate = cfg[RemoteConfigKey.SESSION_REPLAY_SAMPLE_RATE.key]
            ?.trim()?.toDoubleOrNull() ?: 1.0
        // A fresh draw on each start means sampling is decided per launch, not fixed per install.
        val decision = ReplayConsentRules.decide(
            choice = choice,
            mode = mode,
            timeZoneId = region,
            sampleRate = sampleRate,
            sampleRoll = Random.nextDouble()
        )
        _captureAllowed.value = decision.captureAllowed
        _shouldAsk.value = decision.askUser
        // The flows are still published first, so observers see the decision even when replay is
        // off remotely.
        if (mode == ReplayConsentMode.OFF) return  // replay switched off remotely: don't start the SDK
        ProductInsights.start(context, decision.captureAllowed, decision.recordThisLaunch, debug)
    }

    /** User's explicit answer. Takes effect immediately for capture. */
    fun setChoice(allowed: Boolean) {
        preferenceManager.setString(
            CHOICE_KEY, (if (allowed) ReplayConsentChoice.ALLOWED else ReplayConsentChoice.DENIED).name
        )
        _shouldAsk.value = false
        // The OFF check uses the mode from the last start; before any start it is REGIONAL, so an
        // allow takes effect.
        val captureNow = allowed && mode != ReplayConsentMode.OFF
        _captureAllowed.value = captureNow
        ProductInsights.setCaptureAllowed(captureNow)
    }

    private fun storedChoice(): ReplayConsentChoice {
        val raw = preferenceManager.getStringOrNull(CHOICE_KEY)
        // Unknown or absent stored values count as UNSET, so the user may be asked again.
        return ReplayConsentChoice.entries.firstOrNull { it.name == raw } ?: ReplayConsentChoice.UNSET
    }

    // Reads the locally cached remote config; any failure yields an empty map.
    private fun readCachedRemoteConfig(): Map<String, String?> = try {
        database.appRemoteConfigQueries.getAppRemoteConfig().executeAsList()
            .associate { it.configName to it.configValue }
    } catch (t: Throwable) {
        Napier.w("ReplayConsentManager: remote config cache unreadable, using defaults: ${t.message}")
        emptyMap()
    }
}

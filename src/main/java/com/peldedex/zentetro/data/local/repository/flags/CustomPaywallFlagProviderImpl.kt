package com.peldedex.zentetro.data.local.repository.flags

import app.cash.sqldelight.coroutines.asFlow
import com.peldedex.zentetro.data.utils.mapToList
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.RemoteConfigKey
import com.peldedex.zentetro.domain.model.flags.CustomPaywallFlagProvider
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Observes the SHOW_CUSTOM_PAYWALL remote config entry. Emits false only when it is
 * explicitly set to "false"; anything absent, any other value, or a storage error
 * resolves to true.
 */
class CustomPaywallFlagProviderImpl(
	private val zenteTroDatabase: ZenteTroDatabase
) : CustomPaywallFlagProvider {

	/**
	 * Equal consecutive results are dropped, so rewrites of unrelated config rows don't re-emit
	 * the same flag.
	 */
	override fun observe(): Flow<Boolean> = zenteTroDatabase.appRemoteConfigQueries
		.getAppRemoteConfig()
		.asFlow()
		.mapToList(dispatcher = Dispatchers.Default)
		.map { rows -> parse(rows.map { it.configName to it.configValue }) }
		.distinctUntilChanged()
		.catch { error ->
			if (error is CancellationException) throw error
			// A failed read never leaves collectors without a value: they get true, the same
			// result as having no config.
			Napier.w("CustomPaywallFlagProvider: observe failed, using default: ${error.message}")
			emit(true)
		}

	companion object {
		/**
		 * Side-effect-free parsing of the config rows. Absent row, blank, "true",
		 * or any other value => true. Only an explicit "false" flips it off.
		 */
		fun parse(rows: List<Pair<String, String?>>): Boolean {
			// The first row whose name matches wins, so a duplicate key never overrides an earlier
			// one; trimming lets " False " count as an explicit off.
			val raw = rows.firstOrNull { it.first == RemoteConfigKey.SHOW_CUSTOM_PAYWALL.key }
				?.second?.trim()
			return when {
				raw.equals("true", ignoreCase = true) -> true
				// Kotlin's nullable equals makes a missing row (null) fail both checks and fall
				// through to true, matching a blank value.
				raw.equals("false", ignoreCase = true) -> false
				else -> true
			}
		}
	}
}

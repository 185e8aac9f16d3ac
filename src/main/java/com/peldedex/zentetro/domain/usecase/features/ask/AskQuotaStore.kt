package com.peldedex.zentetro.domain.usecase.features.ask

import com.peldedex.zentetro.domain.model.ask.AskQuota
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Holds the most recently fetched ask quota and exposes it as a flow.
 *
 * Seeded with `null` ("unknown") until a non-null quota is recorded.
 */
class AskQuotaStore(
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
) {
    private val _latest = MutableStateFlow<AskQuota?>(null)

    /** The latest known quota, or `null` before the first successful fetch. */
    val latest: StateFlow<AskQuota?> = _latest

    /** Record a fresh quota reading; `null` readings are ignored. */
    fun update(quota: AskQuota?) {
        // A null reading is dropped, so a failed fetch never resets a known quota back to unknown.
        if (quota != null) _latest.value = quota
    }

    /**
     * Collect [source] in the background, publishing every reading.
     */
    fun follow(source: Flow<AskQuota>) {
        // Collection runs in the store's own scope and outlives the caller. Each call starts
        // another collector, and all of them write to the same latest value.
        scope.launch {
            source.collect { update(it) }
        }
    }
}

package com.peldedex.zentetro.presentation.ui.features.planlimit

import com.peldedex.zentetro.domain.model.usage.CapReason
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the plan-limit notice currently on show. Posting replaces it,
 * [dismiss] clears it.
 */
class PlanLimitNotices {

    private val _notice = MutableStateFlow<PlanLimitNotice?>(null)
    val notice: StateFlow<PlanLimitNotice?> = _notice.asStateFlow()

    fun post(notice: PlanLimitNotice) {
        // PRO_FILE caps are never surfaced as a notice.
        if (notice.reason == CapReason.PRO_FILE) return
        // Only one notice is held at a time, so a newer post overwrites an unseen older one rather
        // than queueing behind it.
        _notice.value = notice
    }

    fun dismiss() {
        // Clearing to null is what hides the notice; posting again afterwards shows a new one.
        _notice.value = null
    }
}

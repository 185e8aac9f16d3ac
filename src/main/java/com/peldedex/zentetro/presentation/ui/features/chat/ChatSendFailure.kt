/*
 * Closed set of send failures, so a when over them can be exhaustive.
 */
package com.peldedex.zentetro.presentation.ui.features.chat

import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult

/**
 * Reason a chat send attempt failed.
 */
sealed interface ChatSendFailure {
    /**
     * The only case that carries data, namely the daily limit details.
     */
    data class FreeLimit(val access: FeatureAccessResult.AskDailyLimitReached) : ChatSendFailure
    data object ProLimit : ChatSendFailure
    data object Busy : ChatSendFailure
    data object Generic : ChatSendFailure
}

/*
 * Translates chat proxy exception codes into the matching ask-domain errors.
 */
package com.peldedex.zentetro.data.remote.chatproxy

import com.peldedex.zentetro.domain.model.ask.AskError

/**
 * Any code not listed yields null, and both daily-limit errors carry the exception's quota.
 */
fun ChatProxyException.toAskErrorOrNull(): AskError? = when (code) {
    "daily_limit_free" -> AskError.DailyLimitFree(quota)
    "daily_limit_pro" -> AskError.DailyLimitPro(quota)
    "service_busy" -> AskError.ServiceBusy
    else -> null
}

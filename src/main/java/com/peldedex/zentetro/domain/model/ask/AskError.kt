/*
 * Models each failure of the ask pipeline as a throwable Exception that carries a fixed code
 * string and a retryable flag, so one catch can both report and classify it. Singleton cases are
 * data objects; the cases that hold a limit or quota are data classes.
 */
package com.peldedex.zentetro.domain.model.ask

/**
 * Sealed error type for the ask pipeline. Each error carries a stable [code], which is also
 * the exception message unless one is given.
 */
sealed class AskError(val code: String, message: String? = null) : Exception(message ?: code) {
    /**
     * Defaults to false. Only ServiceBusy, AnswerUnavailable, Timeout, Offline and Generic
     * override it to true.
     */
    open val retryable: Boolean get() = false

    data object Unauthorized : AskError("unauthorized")
    data object Disabled : AskError("ask_disabled")
    data object InvalidRequest : AskError("invalid_request")
    /**
     * The limit is nullable, so this error can be raised even when no limit value is known.
     */
    data class QuestionTooLong(val limit: Int?) : AskError("question_too_long")
    data object NotFound : AskError("not_found")
    data object ScopeEmpty : AskError("scope_empty")
    data object ScopeForbidden : AskError("scope_forbidden")
    data class ScopeTooLarge(val limit: Int?) : AskError("scope_too_large")
    /**
     * Free and pro limits share one shape and differ only by code; the quota may be null.
     */
    data class DailyLimitFree(val quota: AskQuota?) : AskError("daily_limit_free")
    data class DailyLimitPro(val quota: AskQuota?) : AskError("daily_limit_pro")
    data object RateLimited : AskError("rate_limited")
    data object InFlight : AskError("in_flight")
    data object ServiceBusy : AskError("service_busy") { override val retryable get() = true }
    data object AnswerUnavailable : AskError("answer_unavailable") { override val retryable get() = true }
    data object ContentBlocked : AskError("content_blocked")
    data object Timeout : AskError("timeout") { override val retryable get() = true }
    data object Offline : AskError("offline") { override val retryable get() = true }
    /**
     * The raw code becomes both code and message, so an unmatched code passes through unchanged,
     * and it counts as retryable.
     */
    data class Generic(val rawCode: String) : AskError(rawCode) { override val retryable get() = true }
}

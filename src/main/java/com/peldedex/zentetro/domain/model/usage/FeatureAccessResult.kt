package com.peldedex.zentetro.domain.model.usage

/**
 * Every result but Allowed and AllowedByok blocks the action; each blocking case carries the
 * numbers to show why.
 */
sealed interface FeatureAccessResult {

    /**
     * Разрешено.
     */
    data object Allowed : FeatureAccessResult

    /**
     * Разрешено по собственному ключу пользователя (BYOK).
     */
    data object AllowedByok : FeatureAccessResult

    /**
     * Фича требует Pro-подписки.
     */
    data class ProRequired(val featureName: String) : FeatureAccessResult

    /**
     * Общий лимит счётчика исчерпан.
     */
    data class LimitReached(
        val counterType: UsageCounterType,
        val used: Double,
        val limit: Double,
    ) : FeatureAccessResult

    /**
     * Лимит AI-записей исчерпан.
     */
    data class AiRecordingLimitReached(
        val used: Double,
        val limit: Double,
    ) : FeatureAccessResult

    /**
     * Лимит чат-потоков исчерпан.
     */
    data class ChatThreadLimitReached(
        val currentThreads: Int,
        val maxThreads: Int,
    ) : FeatureAccessResult

    /**
     * Лимит сообщений в чате исчерпан.
     */
    data class ChatMessageLimitReached(
        val currentMessages: Int,
        val maxMessages: Int,
    ) : FeatureAccessResult

    /**
     * Дневной лимит вопросов Ask AI исчерпан.
     */
    data class AskDailyLimitReached(
        val used: Int,
        val limit: Int,
    ) : FeatureAccessResult
}

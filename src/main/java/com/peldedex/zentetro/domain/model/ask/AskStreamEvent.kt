package com.peldedex.zentetro.domain.model.ask

/**
 * Sealed, so a `when` over events is exhaustive; Done may carry no quota, so handle null.
 */
sealed interface AskStreamEvent {
    /** Метаданные ответа. */
    data class Meta(val meta: AskMeta) : AskStreamEvent

    /** Часть текста ответа. */
    data class Delta(val text: String) : AskStreamEvent

    /** Источники ответа. */
    data class Sources(val sources: List<AskSource>) : AskStreamEvent

    /** Завершение стрима; может нести квоту. */
    data class Done(val quota: AskQuota?) : AskStreamEvent
}

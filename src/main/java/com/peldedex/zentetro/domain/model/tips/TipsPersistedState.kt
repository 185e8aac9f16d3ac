package com.peldedex.zentetro.domain.model.tips

/**
 * Всё персистентное состояние подсказок: завершённые записи, счётчики
 * показов, флаг пропуска всех подсказок, флаг повтора, номер сессии и номер
 * последней сессии, в которой показывалась подсказка, флаг миграции.
 */
data class TipsPersistedState(
    val done: Set<TipId> = emptySet(),
    val impressions: Map<TipId, Int> = emptyMap(),
    val allSkipped: Boolean = false,
    val replay: Boolean = false,
    val sessionIndex: Int = 0,
    val lastTipSessionIndex: Int? = null,
    val migrated: Boolean = false,
) {
    /**
     * A tip with no recorded impressions counts as zero.
     */
    fun impressionsOf(id: TipId): Int = impressions[id] ?: 0

    /** Бюджет показов исчерпан, но запись не завершена. */
    fun isExpired(id: TipId): Boolean =
        id !in done && impressionsOf(id) >= MAX_IMPRESSIONS

    /** Запись завершена или исчерпана. */
    fun isFinished(id: TipId): Boolean = id in done || isExpired(id)

    /**
     * Raising MAX_IMPRESSIONS revives tips already expired under the old value.
     */
    companion object {
        /** Бюджет показов на запись. */
        const val MAX_IMPRESSIONS: Int = 2
    }
}

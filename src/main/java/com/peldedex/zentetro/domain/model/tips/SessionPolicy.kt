package com.peldedex.zentetro.domain.model.tips

/**
 * Определяет смену сессии по бэкграунд-таймауту. Сессия считается
 * продолжающейся, если <30 мин назад ушли в фон (или ухода в фон не было)
 * И процесс не пересоздавался, иначе начинается новая. Чистая функция —
 * время передаётся аргументом.
 */
object SessionPolicy {

    /**
     * 30 minutes in milliseconds: 30 * 60 * 1000 = 1 800 000.
     */
    const val NEW_SESSION_AFTER_BACKGROUND_MS: Long = 30L * 60L * 1000L

    fun isNewSession(
        startedInThisProcess: Boolean,
        lastBackgroundAtMs: Long?,
        nowMs: Long,
    ): Boolean = when {
        // A recreated process always starts a new session, whatever the background time.
        !startedInThisProcess -> true
        // Never backgrounded means the session continues; exactly 30 minutes in background already
        // counts as new.
        lastBackgroundAtMs == null -> false
        else -> nowMs - lastBackgroundAtMs >= NEW_SESSION_AFTER_BACKGROUND_MS
    }
}

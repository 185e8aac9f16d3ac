package com.peldedex.zentetro.presentation.overlay

import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.flow.StateFlow

/**
 * Мост между координатором оверлеев и хостом, рисующим подсказки.
 */
public interface OverlayHostBridge {
    /** Показываемая сейчас подсказка; `null` = нет. */
    public val shownTip: StateFlow<ShownTip?>

    /** Границы хоста в window-координатах; `null` — границ нет. */
    public fun setHostBounds(boundsInWindow: Rect?)

    /** Находится ли жизненный цикл хоста в состоянии resumed. */
    public fun setLifecycleResumed(resumed: Boolean)

    /** Сигнал видимости IME. */
    public fun setImeVisible(visible: Boolean)

    /** Приложение вышло на передний план. */
    public fun onAppForeground(nowMs: Long)

    /** Приложение ушло в фон. */
    public fun onAppBackground(nowMs: Long)

    /** Нажатие «Понятно» на подсказке с указанным тикетом. */
    public fun onTipGotIt(ticket: OverlayTicket)

    /** Нажатие «Пропустить всё / Skip all» на подсказке с указанным тикетом. */
    public fun onTipSkipAll(ticket: OverlayTicket)

    /** Диагностика: строка состояния координатора. */
    public fun debugState(): String
}

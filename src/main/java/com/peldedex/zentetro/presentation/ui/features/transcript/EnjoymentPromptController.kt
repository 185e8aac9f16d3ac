/*
 * Shows a single PROMPT overlay on the note screen through the coordinator, holding at most one
 * ticket per instance. acquire checks allowed before and after the suspending request. It returns
 * any new ticket as Dismissed if the check fails, dispose ran, or a ticket is already held.
 * dispose blocks later acquires and releases through release.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.presentation.overlay.OverlayCoordinator
import com.peldedex.zentetro.presentation.overlay.OverlayKind
import com.peldedex.zentetro.presentation.overlay.OverlayOutcome
import com.peldedex.zentetro.presentation.overlay.OverlayRequest
import com.peldedex.zentetro.presentation.overlay.OverlayScreen
import com.peldedex.zentetro.presentation.overlay.OverlayTicket

/**
 * Note 页反馈提示（PROMPT）的控制器。
 *
 * 向 [OverlayCoordinator] 申请一张 PROMPT 并持有其 ticket；同一时刻最多持有一张。
 * 申请被拒（coordinator 返回 null）→ 不显示，不留状态。
 *
 * dispose 后不再申请，并释放当前持有的 ticket。
 */
class EnjoymentPromptController(
    private val coordinator: OverlayCoordinator,
) {
    private var ticket: OverlayTicket? = null
    private var disposed = false
    /**
     * Set only while the request is suspended, so overlapping acquire calls return false instead
     * of requesting twice.
     */
    private var requesting = false

    /**
     * 申请一张 PROMPT。
     *
     * 同一 controller 内幂等：已持有、正在申请或已 dispose 时直接返回 false（不重复申请）。
     *
     * @param allowed 申请前后都会检查的判定。申请成功后再检查一次，不通过则立即释放刚拿到的 ticket。
     * @return 实际申请并持有 ticket 时返回 true（之后需调用 [release]）；
     * 被拒/判定不通过/重复申请返回 false（无 ticket 待释放）。
     */
    suspend fun acquire(allowed: suspend () -> Boolean = { true }): Boolean {
        if (disposed || ticket != null || requesting) return false
        if (!allowed()) return false
        requesting = true
        val acquired = try {
            coordinator.request(
                request = OverlayRequest(
                    id = REQUEST_ID,
                    kind = OverlayKind.PROMPT,
                    screen = OverlayScreen.NOTE,
                ),
            )
        } finally {
            // Reset in finally so a failed or cancelled request cannot leave every later acquire
            // refused.
            requesting = false
        }
        if (acquired == null) return false
        // dispose or another acquire may have run during the suspension; the new ticket is handed
        // back rather than overwriting or stranding one.
        if (disposed || ticket != null) {
            coordinator.release(acquired, OverlayOutcome.Dismissed)
            return false
        }
        val stillAllowed = try {
            allowed()
        } catch (cause: Throwable) {
            coordinator.release(acquired, OverlayOutcome.Dismissed)
            throw cause
        }
        if (!stillAllowed || disposed) {
            coordinator.release(acquired, OverlayOutcome.Dismissed)
            return false
        }
        ticket = acquired
        return true
    }

    /** 主动关掉；幂等。空票静默。 */
    fun release(outcome: OverlayOutcome) {
        val current = ticket ?: return
        // Cleared before notifying the coordinator, so a repeated release finds null and returns
        // silently.
        ticket = null
        coordinator.release(current, outcome)
    }

    /** 标记已销毁，并以 Dismissed 释放当前 ticket。 */
    fun dispose() {
        disposed = true
        release(OverlayOutcome.Dismissed)
    }

    companion object {
        /** 该控制器申请的 overlay 的稳定 id。 */
        const val REQUEST_ID = "note_enjoyment_prompt"
    }
}

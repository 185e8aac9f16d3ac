/*
 * Waits until a wake time, then re-settles the owner's state with a read, settle and
 * compare-and-set retry loop. It publishes and runs effects only after a successful commit.
 */
package com.peldedex.zentetro.presentation.overlay

import kotlinx.coroutines.delay

/** Сон до момента пробуждения и settle по пробуждении. */
internal class OverlayCoordinatorImplClosure2x2(
    private val owner: OverlayCoordinatorImpl,
) : suspend (Long?) -> Unit {
    override suspend fun invoke(wakeAt: Long?) {
        // A null wake time means nothing is scheduled, so it returns without waiting.
        val due = wakeAt ?: return
        val now = owner.clock()
        // A past due time clamps to zero, so due 100 at now 150 waits 0 ms.
        delay((due - now).coerceAtLeast(0))
        while (true) {
            val s = owner.state.value
            val now = owner.clock()
            val fx = OverlayCoordinatorImpl.Fx()
            val out = owner.settle(s, now, fx)
            if (owner.state.compareAndSet(s, out)) {
                owner.publish()
                fx.run()
                return
            }
        }
    }
}

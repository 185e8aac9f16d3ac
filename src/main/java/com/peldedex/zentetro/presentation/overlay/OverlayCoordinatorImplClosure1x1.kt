/*
 * Collects persisted tip states and folds each one into the owner's state with an optimistic loop:
 * it reads the current state, builds the next one, passes it through settle and commits by
 * compare-and-set. Only a winning commit publishes and runs the collected effects.
 */
package com.peldedex.zentetro.presentation.overlay

import com.peldedex.zentetro.domain.model.tips.TipsPersistedState
import kotlinx.coroutines.flow.FlowCollector

/** Принятие сохранённого состояния подсказок: переход на более новую сессию + сброс при включении `replay` или сокращении `done`. */
internal class OverlayCoordinatorImplClosure1x1(
    private val owner: OverlayCoordinatorImpl,
) : FlowCollector<TipsPersistedState> {
    override suspend fun emit(value: TipsPersistedState) {
        // Retries from a fresh snapshot whenever another writer changed the state between read and
        // commit; fx is rebuilt on each pass, so a discarded attempt runs no effects.
        while (true) {
            val s = owner.state.value
            val now = owner.clock()
            val fx = OverlayCoordinatorImpl.Fx()
            // A higher stored index starts a new session with both counters at zero, so stored 3
            // against current 2 gives session 3. An equal or lower index keeps the current
            // session.
            val sess = if (value.sessionIndex > s.session.index) {
                OverlaySession(value.sessionIndex, 0, 0)
            } else {
                s.session
            }
            // Checked only after the first load, so the initial load never resets anything; for
            // example, done shrinking from 4 entries to 2 counts as a shift.
            val admissionShift = s.loaded && (
                (value.replay && !s.persisted.replay) ||
                    value.done.size < s.persisted.done.size
                )
            val settledInput = s.copy(
                persisted = value,
                session = sess,
                loaded = true,
            )
            // A shift rewinds nextSlot to 0, forgets the seen tips and clears the visit's caught
            // flag.
            val next = if (admissionShift) {
                settledInput.copy(
                    session = sess.copy(nextSlot = 0),
                    seen = emptySet(),
                    visit = settledInput.visit?.copy(caught = false),
                )
            } else {
                settledInput
            }
            val out = owner.settle(next, now, fx)
            if (owner.state.compareAndSet(s, out)) {
                owner.publish()
                fx.run()
                return
            }
        }
    }
}

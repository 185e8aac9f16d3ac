package com.peldedex.zentetro.data.local.repository.record

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Thread-safe set of recording file names whose captures are in flight. Atomic add/remove keeps
 * claim/release lossless across concurrent updates.
 */
internal class InFlightFiles {
    private val names = MutableStateFlow<Set<String>>(emptySet())

    /** Atomically claims [fileName]; false if it is already in flight (no add), true if added now. */
    fun tryClaim(fileName: String): Boolean {
        // Compare-and-set retry loop: if another thread changed the set between the read and the
        // swap, the swap fails and the check runs again on the fresh set, so two racing claims
        // never both win.
        while (true) {
            val current = names.value
            if (current.contains(fileName)) return false
            if (names.compareAndSet(current, current + fileName)) return true
        }
    }

    /**
     * update retries its lambda on contention, so a release never overwrites a concurrent claim;
     * releasing a name not held leaves the set unchanged.
     */
    fun release(fileName: String) = names.update { it - fileName }

    fun contains(fileName: String): Boolean = fileName in names.value

    /**
     * Returns the immutable set held at this moment; later claims or releases do not change it.
     */
    fun snapshot(): Set<String> = names.value

    val isEmpty: Boolean get() = names.value.isEmpty()
}

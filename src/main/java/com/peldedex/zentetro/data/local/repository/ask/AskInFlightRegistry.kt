package com.peldedex.zentetro.data.local.repository.ask

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

// Tracks the ids that currently have an in-flight request.
class AskInFlightRegistry {
    private val ids = MutableStateFlow<Set<String>>(emptySet())

    /**
     * update retries the copy-and-add until it wins, so concurrent adds and removes are not lost.
     */
    fun add(id: String) = ids.update { it + id }
    fun remove(id: String) = ids.update { it - id }
    /**
     * Reads a snapshot of the set; the answer may change right after returning.
     */
    fun contains(id: String): Boolean = id in ids.value
}

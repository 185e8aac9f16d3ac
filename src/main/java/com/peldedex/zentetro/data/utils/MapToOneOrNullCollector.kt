package com.peldedex.zentetro.data.utils

import app.cash.sqldelight.Query
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

// Runs each incoming query on the given context and emits its single row or null.
class MapToOneOrNullCollector(
    private val collector: FlowCollector<Any?>,
    private val context: CoroutineContext,
) : FlowCollector<Query<Any>> {
    /**
     * Each emitted query is executed afresh, so a re-emission after a table change yields the
     * current row.
     */
    override suspend fun emit(value: Query<Any>) {
        // executeAsOneOrNull returns null for zero rows and throws if the query yields more than
        // one row; only the query runs on the given context, and the result is emitted back in the
        // collector's own context, as Flow requires.
        collector.emit(withContext(context) { value.executeAsOneOrNull() })
    }
}

/*
 * Turns a flow of queries into a flow of per-query results, one row or null each.
 */
package com.peldedex.zentetro.data.utils

import app.cash.sqldelight.Query
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DbHelpersMapToOneOrNullInlinedMapClosure(
    private val flow: Flow<Query<Any>>,
    private val context: CoroutineContext,
) : Flow<Any?> {
    /**
     * Nothing runs until collection, and each collect subscribes to the source flow again.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) =
        flow.collect(MapToOneOrNullCollector(collector, context))
}

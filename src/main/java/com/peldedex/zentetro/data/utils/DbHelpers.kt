package com.peldedex.zentetro.data.utils

import app.cash.sqldelight.Query
import app.cash.sqldelight.coroutines.mapToList as runToList
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow

/**
 * Maps each query of a SQLDelight query flow (`query.asFlow()`) to its rows, running the query on
 * [dispatcher]; a table change re-emits the current rows.
 */
fun <T : Any> Flow<Query<T>>.mapToList(dispatcher: CoroutineContext = Dispatchers.IO): Flow<List<T>> =
    runToList(dispatcher)

/**
 * Maps each query of a SQLDelight query flow to its single row or null, running the query on
 * [dispatcher]; more than one row throws.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> Flow<Query<T>>.mapToOneOrNull(dispatcher: CoroutineContext = Dispatchers.IO): Flow<T?> =
    DbHelpersMapToOneOrNullInlinedMapClosure(this, dispatcher) as Flow<T?>

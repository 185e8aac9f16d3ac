package com.peldedex.zentetro.data.local.repository.share

import app.cash.sqldelight.db.QueryResult
import kotlinx.coroutines.CoroutineScope

// OVERVIEW:
// Sets the viewed flag of one shared note through the SQLDelight queries.

// Mark one inbox row as viewed.
internal class SharedWithMeRepositoryImplGetDetailClosure3x3(
	private val repository: SharedWithMeRepositoryImpl,
	private val shareId: String,
) : suspend (CoroutineScope) -> QueryResult<Long> {

	/**
	 * Returns the QueryResult from markViewed unchanged; the scope is not used.
	 */
	override suspend fun invoke(scope: CoroutineScope): QueryResult<Long> = repository.queries.markViewed(shareId)
}

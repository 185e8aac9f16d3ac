/*
 * Turns each emitted list of database rows into domain notes and passes the new list on.
 * Epoch-millisecond columns become Instants and the numeric viewed column becomes a boolean.
 */
package com.peldedex.zentetro.data.local.repository.share

import com.peldedex.zentetro.domain.model.share.SharedWithMeNote as DomainSharedWithMeNote
import database.SharedWithMeNote
import kotlin.time.Instant
import kotlinx.coroutines.flow.FlowCollector

// OVERVIEW:
// Collector that maps rows before forwarding to the original collector.

// Map rows into domain rows.
internal class SharedWithMeRowsCollector<T>(
	private val downstream: FlowCollector<List<DomainSharedWithMeNote>>,
) : FlowCollector<Any?> {

	/**
	 * Only the List type is checked at runtime, so a list holding other element types fails inside
	 * map when a row is read.
	 */
	@Suppress("UNCHECKED_CAST")
	override suspend fun emit(value: Any?) {
		// Any nonzero viewed value counts as viewed, so 2 maps to true, and a null dateTime stays
		// null.
		downstream.emit((value as List<SharedWithMeNote>).map { row ->
			DomainSharedWithMeNote(
				row.shareId,
				row.title,
				row.sharedByName,
				Instant.fromEpochMilliseconds(row.sharedAt),
				row.dateTime?.let { Instant.fromEpochMilliseconds(it) },
				row.durationSeconds,
				row.viewed != 0L,
			)
		})
	}
}

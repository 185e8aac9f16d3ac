package com.peldedex.zentetro.data.local.repository.insight

const val SUMMARY_BACKFILL_CHUNK_SIZE = 50

/**
 * Returns the distinct requested ids that are not in [existing], split into chunks of [chunkSize].
 */
fun planSummaryBackfill(
    requested: List<Long>,
    existing: Set<Long>,
    chunkSize: Int = SUMMARY_BACKFILL_CHUNK_SIZE,
): List<List<Long>> = requested
    .distinct()
    .filterNot { it in existing }
    .chunked(chunkSize)

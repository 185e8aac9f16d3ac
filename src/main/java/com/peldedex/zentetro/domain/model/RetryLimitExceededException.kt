package com.peldedex.zentetro.domain.model

/**
 * Thrown when the retry count has reached the configured maximum.
 */
class RetryLimitExceededException(
    val currentRetryCount: Int,
    val maxRetryCount: Int
) : Exception("Retry limit exceeded: $currentRetryCount/$maxRetryCount")

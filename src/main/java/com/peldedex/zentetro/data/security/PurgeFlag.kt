/*
 * Suspending marker recording whether a one-time purge has already run.
 */
package com.peldedex.zentetro.data.security

interface PurgeFlag {
   suspend fun isPurged(): Boolean
   suspend fun markPurged()
}

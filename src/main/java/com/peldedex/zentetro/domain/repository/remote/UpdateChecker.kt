/*
 * Checks for an update, returning an UpdateInfo or null.
 */
package com.peldedex.zentetro.domain.repository.remote

interface UpdateChecker {

    suspend fun checkForUpdate(): UpdateInfo?
}

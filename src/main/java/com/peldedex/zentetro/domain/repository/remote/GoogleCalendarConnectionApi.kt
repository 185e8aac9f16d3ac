/*
 * Declares reading, starting and removing a user's Google Calendar connection, where startConnect
 * returns a String and the organization id may be null.
 */
package com.peldedex.zentetro.domain.repository.remote

import com.peldedex.zentetro.domain.model.google.GoogleCalendarConnection

interface GoogleCalendarConnectionApi {
    suspend fun getCurrent(userId: String): GoogleCalendarConnection?
    suspend fun startConnect(userId: String, organizationId: String?): String
    suspend fun disconnect(userId: String, organizationId: String?)
}

/*
 * Declares file-private constants for the GA4 helper: preference keys for the client id, user id
 * and email, a session timeout, batch and flush settings, and length limits.
 */
package com.peldedex.zentetro.analytics

private const val TAG = "GA4AnalyticsHelper"
private const val PREFS_CLIENT_ID = "ga4_client_id"
private const val PREFS_USER_ID = "ga4_user_id"
private const val PREFS_USER_EMAIL = "ga4_user_email"

// Session timeout: 30 minutes
private const val SESSION_TIMEOUT_MS = 30 * 60 * 1000L

private const val BATCH_SIZE = 20
/**
 * 15000 ms, that is 15 seconds between flushes.
 */
private const val FLUSH_INTERVAL_MS = 15000L

private const val MAX_EVENT_NAME_LENGTH = 40
private const val MAX_PARAM_KEY_LENGTH = 40
private const val MAX_PARAM_VALUE_LENGTH = 100

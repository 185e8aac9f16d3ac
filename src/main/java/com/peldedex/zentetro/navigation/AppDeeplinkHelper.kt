/*
 * Keeps a received deeplink URI and a pending share ID as nullable state flows that screens
 * observe, and each setter replaces its value outright, null included. consumeCalendarConnect
 * returns true and clears the URI only when extractCalendarConnectStatus finds a status in it, so
 * one link is reported once.
 */
package com.peldedex.zentetro.navigation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 应用级 Deeplink/分享待处理状态管理器。
 *
 * DeeplinkUri：记录收到的 deeplink URI，供页面消费。
 * PendingSharedNote：记录待处理的分享 ID。
 */
class AppDeeplinkHelper(
    private val coroutineScope: CoroutineScope
) {
    private val _deeplinkUri = MutableStateFlow<String?>(null)
    val deeplinkUri: StateFlow<String?> = _deeplinkUri.asStateFlow()

    private val _pendingSharedNote = MutableStateFlow<String?>(null)
    val pendingSharedNote: StateFlow<String?> = _pendingSharedNote.asStateFlow()

    fun updateDeeplinkUri(uri: String?) {
        _deeplinkUri.value = uri
    }

    fun setPendingSharedNote(shareId: String?) {
        _pendingSharedNote.value = shareId
    }

    fun consumeCalendarConnect(): Boolean {
        val uri = _deeplinkUri.value ?: return false
        if (extractCalendarConnectStatus(uri) == null) {
            return false
        }
        // Clearing the URI here makes later calls return false until a new URI is stored.
        _deeplinkUri.value = null
        return true
    }
}

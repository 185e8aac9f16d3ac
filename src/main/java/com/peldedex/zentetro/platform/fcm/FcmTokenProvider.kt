/*
 * Keeps the latest FCM token in one process-wide StateFlow; collectors get the current value at
 * once, and setting an equal value emits nothing new.
 */
package com.peldedex.zentetro.platform.fcm

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

object FcmTokenProvider {

    // StateFlow 用于发布 FCM Token，初始值为 null
    private val _fcmTokenFlow = MutableStateFlow<String?>(null)
    // 公开为只读 Flow
    val fcmTokenFlow: Flow<String?> = _fcmTokenFlow.asStateFlow()

    /**
     * 用于更新 Token。
     */
    fun updateToken(token: String?) {
        _fcmTokenFlow.value = token
    }
}

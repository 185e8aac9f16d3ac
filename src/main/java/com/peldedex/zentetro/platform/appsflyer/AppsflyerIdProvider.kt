/*
 * Holds the latest Appsflyer ID in a singleton, published as a read-only StateFlow starting at
 * null.
 */
package com.peldedex.zentetro.platform.appsflyer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

object AppsflyerIdProvider {

    private val _appsflyerIdFlow = MutableStateFlow<String?>(null)

    val appsflyerIdFlow: Flow<String?> = _appsflyerIdFlow.asStateFlow()

    /**
     * Passing a value equal to the current one emits nothing.
     */
    fun updateId(appsflyerId: String?) {
        _appsflyerIdFlow.value = appsflyerId
    }
}

package com.peldedex.zentetro.platform.network

import kotlinx.coroutines.flow.StateFlow

interface Konnectivity {

    /**
     * Pushes connectivity changes, while isConnected gives a one-off reading of the same state.
     */
    val isConnectedState: StateFlow<Boolean>

    /** @return the current connection state: true/false. */
    fun isConnected(): Boolean

    /** @return the current network connection type: NONE/WIFI/CELLULAR. */
    val currentNetworkConnection: NetworkConnection

    /**
     * @return a StateFlow of the current network connection type:
     * NONE/WIFI/CELLULAR.
     */
    val currentNetworkConnectionState: StateFlow<NetworkConnection>
}

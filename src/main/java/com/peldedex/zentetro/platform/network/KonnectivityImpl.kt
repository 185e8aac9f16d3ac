package com.peldedex.zentetro.platform.network

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * [Konnectivity] fed by whoever watches the network (see networkConnectivity): each
 * [onNetworkConnectionChanged] updates both flows.
 */
internal class KonnectivityImpl(initial: NetworkConnection) : Konnectivity {
    private val _connection = MutableStateFlow(initial)
    private val _connected = MutableStateFlow(initial != NetworkConnection.NONE)

    override val isConnectedState: StateFlow<Boolean> = _connected.asStateFlow()

    override fun isConnected(): Boolean = _connected.value

    override val currentNetworkConnection: NetworkConnection get() = _connection.value

    override val currentNetworkConnectionState: StateFlow<NetworkConnection> = _connection.asStateFlow()

    fun onNetworkConnectionChanged(connection: NetworkConnection) {
        _connection.value = connection
        _connected.value = connection != NetworkConnection.NONE
    }
}

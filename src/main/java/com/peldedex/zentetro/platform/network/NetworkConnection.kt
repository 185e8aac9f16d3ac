/*
 * Connection types that Konnectivity reports through currentNetworkConnection and
 * currentNetworkConnectionState.
 */
package com.peldedex.zentetro.platform.network

enum class NetworkConnection {
    NONE,
    WIFI,
    CELLULAR,
}

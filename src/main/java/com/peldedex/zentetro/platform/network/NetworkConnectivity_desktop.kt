/*
 * Reports the desktop's network connection through a KonnectivityImpl. It is seeded with one
 * interface scan, then rescanned every five seconds on an IO coroutine that pushes each result to
 * onNetworkConnectionChanged. The unstored scope keeps that loop running until the process exits.
 */
package com.peldedex.zentetro.platform.network

import java.net.NetworkInterface
import java.util.Collections

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun networkConnectivity(): Konnectivity {
    val impl = KonnectivityImpl(detectCurrentConnection())

    CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
        while (true) {
            delay(5_000)
            impl.onNetworkConnectionChanged(detectCurrentConnection())
        }
    }

    return impl
}

private fun detectCurrentConnection(): NetworkConnection {
    return try {
        val interfaces = NetworkInterface.getNetworkInterfaces() ?: return NetworkConnection.NONE
        val hasNetwork = Collections.list(interfaces).any { iface ->
            iface.isUp &&
            !iface.isLoopback &&
            Collections.list(iface.inetAddresses).isNotEmpty()
        }
        // The interface type is never inspected, so a wired or VPN interface that is up also
        // reports WIFI.
        if (hasNetwork) NetworkConnection.WIFI else NetworkConnection.NONE
    } catch (e: Exception) {
        NetworkConnection.NONE
    }
}

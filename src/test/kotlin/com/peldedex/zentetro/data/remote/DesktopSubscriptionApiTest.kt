package com.peldedex.zentetro.data.remote

import com.sun.net.httpserver.HttpServer
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

class DesktopSubscriptionApiTest {

    private fun api(url: String) = DesktopSubscriptionApi(
        createSupabaseClient(supabaseUrl = url, supabaseKey = "anon") { install(Postgrest) }
    )

    /** Serves [body] for the plan RPC and returns the base URL; the path asked for goes to [paths]. */
    private fun server(body: String, paths: MutableList<String>): Pair<HttpServer, String> {
        // Port 0 lets the system pick a free port, which is read back for the URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            paths += exchange.requestURI.path
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            // The exact body length is sent, so the response has a fixed length rather than a
            // chunked body.
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        return server to "http://127.0.0.1:${server.address.port}"
    }

    @Test
    fun `no reachable server gives no subscription`() {
        // A port nobody listens on: the call fails, and the status is never reported as paid.
        val port = ServerSocket(0).use { it.localPort }
        // The socket is closed before the call, so the port was free a moment ago but nothing
        // listens on it. runCatching accepts either an error or false; only true fails.
        val answer = runBlocking { runCatching { api("http://127.0.0.1:$port").isUserSubscribed("user-1") } }
        assertTrue(answer.isFailure || answer.getOrNull() == false)
    }

    @Test
    fun `only a pro plan from the server counts as subscribed`() {
        val paths = mutableListOf<String>()
        // Free, trial and an empty result all count as not subscribed; only pro does.
        for ((body, expected) in listOf(
            """[{"plan":"free","file_cap_seconds":1800,"trial_remaining_seconds":null}]""" to false,
            """[{"plan":"trial","file_cap_seconds":10800,"trial_remaining_seconds":600}]""" to false,
            "[]" to false,
            """[{"plan":"pro","file_cap_seconds":10800,"trial_remaining_seconds":null}]""" to true,
        )) {
            // A new server for each body, stopped in finally so a failed assertion doesn't leave
            // it running.
            val (server, url) = server(body, paths)
            try {
                assertEquals(expected, runBlocking { api(url).isUserSubscribed("user-1") }, body)
            } finally {
                server.stop(0)
            }
        }
        // Every request went to the plan RPC; the next check makes sure at least one was made,
        // since all() on an empty list is true.
        assertTrue(paths.all { it == "/rest/v1/rpc/get_my_recording_limits" }, paths.toString())
        assertFalse(paths.isEmpty())
    }
}

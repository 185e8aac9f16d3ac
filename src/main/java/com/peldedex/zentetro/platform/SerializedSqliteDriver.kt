package com.peldedex.zentetro.platform

import app.cash.sqldelight.Query
import app.cash.sqldelight.driver.jdbc.JdbcDriver
import java.sql.Connection
import java.sql.DriverManager
import java.util.LinkedHashMap
import java.util.concurrent.locks.ReentrantLock

/**
 * A [JdbcDriver] for SQLite that serializes all access to a single [connection]
 * guarded by a [ReentrantLock]. Multiple threads can safely call [getConnection] but
 * requests are serialized — only one thread holds the connection at a time.
 *
 * WAL (Write-Ahead Logging) mode is enabled for file-backed databases.
 */
class SerializedSqliteDriver(url: String) : JdbcDriver() {

    private val connection: Connection = DriverManager.getConnection(url)
    private val lock = ReentrantLock()
    private val listeners: LinkedHashMap<String, MutableSet<Query.Listener>> = LinkedHashMap()

    companion object {
        const val IN_MEMORY_URL = "jdbc:sqlite::memory:"
    }

    init {
        // Enable WAL mode for file-backed databases.
        if (url != IN_MEMORY_URL) {
            try {
                connection.createStatement().use { stmt ->
                    stmt.execute("PRAGMA journal_mode=WAL")
                    stmt.execute("PRAGMA synchronous=NORMAL")
                }
            } catch (e: Exception) {
                // Closing before rethrowing keeps a failed constructor from leaking the open
                // connection.
                connection.close()
                throw e
            }
        }
    }

    /**
     * Returns with the lock held; every call must be paired with closeConnection on the same
     * thread or other threads block forever.
     */
    override fun getConnection(): Connection {
        lock.lock()
        return connection
    }

    override fun closeConnection(connection: Connection) {
        // The check makes an unmatched close from a thread not holding the lock a no-op instead of
        // throwing.
        if (lock.isHeldByCurrentThread) {
            lock.unlock()
        }
    }

    override fun close() {
        connection.close()
    }

    override fun addListener(vararg queryKeys: String, listener: Query.Listener) {
        synchronized(listeners) {
            for (key in queryKeys) {
                listeners.getOrPut(key) { mutableSetOf() }.add(listener)
            }
        }
    }

    override fun removeListener(vararg queryKeys: String, listener: Query.Listener) {
        synchronized(listeners) {
            for (key in queryKeys) {
                listeners[key]?.remove(listener)
            }
        }
    }

    override fun notifyListeners(vararg queryKeys: String) {
        // Listeners are copied out under the map lock and called after it is released, so a
        // callback can add or remove listeners without deadlock; a listener under several keys is
        // notified once.
        val toNotify = mutableSetOf<Query.Listener>()
        synchronized(listeners) {
            for (key in queryKeys) {
                listeners[key]?.let { toNotify.addAll(it) }
            }
        }
        for (listener in toNotify) {
            listener.queryResultsChanged()
        }
    }
}

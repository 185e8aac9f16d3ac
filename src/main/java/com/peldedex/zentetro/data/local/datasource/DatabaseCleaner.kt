/*
 * Empties the database's tables without dropping them. clearAllTables gets a driver from the
 * factory, lists table names from sqlite_master (skipping any name containing sqlite, metadata,
 * ios or android) and then runs one DELETE per listed table, so the schema stays in place.
 */
package com.peldedex.zentetro.data.local.datasource

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import com.peldedex.zentetro.platform.DatabaseDriverFactory
import io.github.aakira.napier.Napier

/**
 * Handles all database cleanup operations
 */
class DatabaseCleaner(
    private val databaseDriverFactory: DatabaseDriverFactory
) {

    /**
     * Deletes all rows from every user table.
     */
    fun clearAllTables() {
        val driver = databaseDriverFactory.createDriver()

        // Get all table names
        val tables = driver.executeQuery(
            identifier = null,
            sql = """
                SELECT name FROM sqlite_master
                WHERE type = 'table'
                AND name NOT LIKE '%sqlite%'
                AND name NOT LIKE '%metadata%'
                AND name NOT LIKE '%ios%'
                AND name NOT LIKE '%android%';
            """.trimIndent(),
            mapper = { cursor ->
                val tableNames = mutableListOf<String>()
                while (cursor.next().value) {
                    // The name column is treated as never null, and a null value would throw here.
                    tableNames.add(cursor.getString(0)!!)
                }
                QueryResult.Value(tableNames)
            },
            parameters = 0,
            binders = null
        ).value

        tables.forEach { tableName ->
            Napier.d("Clearing table: $tableName")
            // The table name is placed straight into the SQL text because table names can't be
            // passed as bound parameters.
            driver.execute(identifier = null, sql = "DELETE FROM $tableName;", parameters = 0)
        }
    }
}

package com.peldedex.zentetro.platform

import app.cash.sqldelight.db.SqlDriver
import com.peldedex.zentetro.database.ZenteTroDatabase
import java.io.File

/**
 * Opens the app's one database file, ~/ZenteTro/zentetro.db, creating it or migrating it to the
 * current schema on open. Each call opens a new connection to that file.
 */
class DatabaseDriverFactory {
    fun createDriver(): SqlDriver = openDesktopDatabase(
        File(System.getProperty("user.home"), "ZenteTro/zentetro.db"),
        ZenteTroDatabase.Schema,
    )
}

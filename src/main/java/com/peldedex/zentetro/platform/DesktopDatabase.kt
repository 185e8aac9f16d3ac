package com.peldedex.zentetro.platform

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult.Value
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import io.github.aakira.napier.Napier
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.PosixFilePermission

private const val USER_VERSION_QUERY = "PRAGMA user_version"

// Owner-only on POSIX; where the filesystem has no POSIX permissions the failure is only logged.
private val OWNER_ONLY: Set<PosixFilePermission> =
    setOf(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE)

/** Where an unusable database [file] is moved before it is rebuilt. */
fun setAsideFileFor(file: File): File = File(file.parentFile, "${file.name}.broken")

/**
 * Opens [file], creating or migrating [schema] by SQLite's `user_version`; an unusable file is set
 * aside and rebuilt, and if that fails too the database runs in memory.
 */
fun openDesktopDatabase(file: File, schema: SqlSchema<Value<Unit>>): SqlDriver =
    try {
        // A version newer than the schema also fails here, so that file is set aside like a
        // corrupt one.
        openFile(file, schema)
    } catch (firstFailure: Exception) {
        Napier.e("Desktop database unusable; setting it aside and rebuilding", firstFailure)
        try {
            // Moving the file and deleting its sidecars first keeps the rebuild from reading stale
            // WAL pages into a fresh database.
            setAside(file)
            openFile(file, schema)
        } catch (rebuildFailure: Exception) {
            Napier.e(
                "Desktop database can't be rebuilt; running in memory for this launch",
                rebuildFailure,
            )
            // Nothing written in this mode survives the launch; the schema is created fresh each
            // time.
            openInMemory(schema)
        }
    }

private fun openFile(file: File, schema: SqlSchema<Value<Unit>>): SqlDriver {
    file.parentFile?.mkdirs()
    // Creating the file before the driver opens it lets the permissions be set before any data is
    // written.
    restrictToOwner(file)

    val driver = SerializedSqliteDriver("jdbc:sqlite:${file.absolutePath}")
    try {
        // SQLite reports 0 for a file whose user_version was never set, which is taken as an empty
        // database needing a full create.
        when (val current = driver.userVersion()) {
            schema.version -> Unit
            CLEAN_SLATE_VERSION ->
                driver.playingAsTransacter { schema.create(driver); driver.setUserVersion(schema.version) }
            else -> {
                // A downgrade is refused rather than migrated backwards; the throw closes the
                // driver below and triggers set-aside.
                check(current < schema.version) {
                    "database version $current is newer than this app's ${schema.version}"
                }
                // Migration and the version bump share one transaction, so a failed step leaves
                // the old version stored and the next launch retries.
                driver.playingAsTransacter {
                    schema.migrate(driver, current, schema.version)
                    driver.setUserVersion(schema.version)
                }
            }
        }
    } catch (migrationError: Exception) {
        // The driver is closed before rethrowing so the caller can move the file without an open
        // handle on it.
        driver.close()
        throw migrationError
    }
    return driver
}

private fun openInMemory(schema: SqlSchema<Value<Unit>>): SqlDriver =
    SerializedSqliteDriver("jdbc:sqlite::memory:").also { driver ->
        schema.create(driver)
    }

/** Moves the database aside, replacing a previous spare, and deletes its WAL/SHM sidecars. */
private fun setAside(file: File) {
    if (file.exists()) {
        Files.move(
            file.toPath(),
            setAsideFileFor(file).toPath(),
            StandardCopyOption.REPLACE_EXISTING,
        )
    }
    // Sidecars are deleted even when the main file is absent; a missing sidecar is simply not
    // deleted.
    File("${file.path}-wal").delete()
    File("${file.path}-shm").delete()
}

/**
 * Creates the file if needed and restricts it to its owner; a failure to set the permissions is
 * only logged.
 */
private fun restrictToOwner(file: File) {
    if (!file.exists()) {
        file.createNewFile()
    }
    runCatching {
        Files.setPosixFilePermissions(file.toPath(), OWNER_ONLY)
    }.onFailure { cause ->
        Napier.d("Desktop database: owner-only permissions not applied: ${cause.message}")
    }
}

private const val CLEAN_SLATE_VERSION = 0L

private fun SqlDriver.userVersion(): Long = executeQuery(
    identifier = null,
    sql = USER_VERSION_QUERY,
    mapper = { cursor -> cursor.readUserVersion() },
    parameters = 0,
    binders = null,
).value

private fun SqlDriver.setUserVersion(version: Long) {
    execute(identifier = null, sql = "$USER_VERSION_QUERY = $version", parameters = 0, binders = null)
}

/** Brings up the current pragma value, or a clean slate until one is stored. */
private fun SqlCursor.readUserVersion(): Value<Long> {
    // A null column or an empty result both read as a clean slate.
    val version = if (next().value) getLong(0)?.toLong() ?: CLEAN_SLATE_VERSION else CLEAN_SLATE_VERSION
    return Value(version)
}

private fun SqlDriver.playingAsTransacter(block: () -> Unit) {
    // An anonymous subclass supplies transaction handling over the raw driver.
    val transacter = object : TransacterImpl(this) {}
    transacter.transaction(noEnclosing = false) {
        block()
    }
}

package com.peldedex.zentetro.platform

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import com.peldedex.zentetro.data.local.datasource.organization.OrganizationLocalSource
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.organization.Organization
import com.peldedex.zentetro.testing.appDatabase
import java.io.File
import java.nio.file.Files
import java.sql.DriverManager
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class DatabaseDriverFactoryTest {
    /**
     * Read once at construction, so the real home is restored even though each test overwrites the
     * property.
     */
    private val savedHome = System.getProperty("user.home")
    private val home: File = Files.createTempDirectory("zentetro-home").toFile()
    /**
     * Only this file's folder is used below, to look for a zentetro.db.broken beside it.
     */
    private val dbFile = File(home, "ZenteTro/zentetro.db")

    @BeforeTest
    fun pointHomeAtTempFolder() {
        // The factory finds its file under user.home, so this must be set before any createDriver
        // call.
        System.setProperty("user.home", home.path)
    }

    @AfterTest
    fun restoreHome() {
        System.setProperty("user.home", savedHome)
        home.deleteRecursively()
    }

    private fun SqlDriver.userVersion(): Long =
        executeQuery(null, "PRAGMA user_version", { c -> c.next(); QueryResult.Value(c.getLong(0)!!) }, 0).value

    /** Column name, type, not-null, default and key position of every table, as SQLite reports them. */
    private fun SqlDriver.columns(): Map<String, List<String>> {
        // SQLite's own sqlite_ tables are left out, so only the app's tables are compared.
        val tables = executeQuery(null, "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%'", { c ->
            val names = mutableListOf<String>()
            while (c.next().value) names += c.getString(0)!!
            QueryResult.Value(names)
        }, 0).value
        return tables.associateWith { table ->
            executeQuery(null, "SELECT name, type, \"notnull\", dflt_value, pk FROM pragma_table_info(?)", { c ->
                val cols = mutableListOf<String>()
                // All five fields are read as text, with null turned into "null", so each column
                // compares as one string.
                while (c.next().value) cols += (0..4).joinToString("|") { c.getString(it).toString() }
                // Sorted because ALTER TABLE ADD COLUMN puts new columns last, so a migrated
                // table's column order differs from a created one's.
                QueryResult.Value(cols.sorted())
            }, 1) { bindString(0, table) }.value
        }
    }

    private val org = Organization(
        id = "org-1", name = "Acme", slug = "acme", ownerId = "user-1",
        createdAt = Instant.fromEpochMilliseconds(1_700_000_000_000),
    )

    @Test
    fun freshFileIsCreatedAndASecondStartKeepsItsRows() = runBlocking {
        // The first start creates the file and sets user_version to the schema version.
        val first = DatabaseDriverFactory().createDriver()
        OrganizationLocalSource(appDatabase(first)).replaceMyOrganization(org)
        assertEquals(ZenteTroDatabase.Schema.version, first.userVersion())
        val columnsAfterCreate = first.columns()
        // Closed before the second start, so the reopened file is the one written to disk with no
        // other connection holding it.
        first.close()

        val second = DatabaseDriverFactory().createDriver()
        assertEquals(org, OrganizationLocalSource(appDatabase(second)).observeMyOrganization().first())
        assertEquals(ZenteTroDatabase.Schema.version, second.userVersion())
        assertEquals(columnsAfterCreate, second.columns())
        second.close()
        assertFalse(File(dbFile.parentFile, "zentetro.db.broken").exists())
    }

    @Test
    fun versionOneFileIsMigratedToTheCurrentSchemaAndKeepsItsRecording() = runBlocking {
        dbFile.parentFile.mkdirs()
        // Written with plain JDBC, not the app's driver, so the file holds only the version 1
        // shape.
        DriverManager.getConnection("jdbc:sqlite:${dbFile.path}").use { conn ->
            conn.createStatement().use { st ->
                // The tables a version 1 database has: those no migration step creates, with the
                // columns no step adds.
                st.execute("CREATE TABLE Recording (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, fileName TEXT NOT NULL, displayName TEXT NOT NULL, duration REAL NOT NULL, dateTime INTEGER NOT NULL UNIQUE, transcript BLOB)")
                st.execute("CREATE TABLE ChatEntity (id TEXT NOT NULL PRIMARY KEY, title TEXT, createdAt TEXT NOT NULL, recordingId TEXT NOT NULL, FOREIGN KEY (recordingId) REFERENCES Recording(id))")
                st.execute("CREATE TABLE ChatMessageEntity (id TEXT NOT NULL PRIMARY KEY, content TEXT NOT NULL, role TEXT NOT NULL, createdAt TEXT NOT NULL, chatId TEXT NOT NULL, status TEXT NOT NULL DEFAULT 'SENT', FOREIGN KEY (chatId) REFERENCES ChatEntity(id))")
                st.execute("INSERT INTO Recording (fileName, displayName, duration, dateTime) VALUES ('a.m4a', 'Standup', 61.5, 1700000000000)")
                // Marks the file as version 1, the point migration starts from.
                st.execute("PRAGMA user_version = 1")
            }
        }

        val driver = DatabaseDriverFactory().createDriver()
        assertEquals(ZenteTroDatabase.Schema.version, driver.userVersion())
        val db = appDatabase(driver)
        val recording = db.recordingQueries.getAllRecordings().executeAsList().single()
        assertEquals("Standup", recording.displayName)
        // The version 1 table has no noteType column; the old row reads back as "audio" after
        // migration.
        assertEquals("audio", recording.noteType)
        // There is no organization table in version 1, so this write shows the migration created
        // it.
        OrganizationLocalSource(db).replaceMyOrganization(org)
        assertEquals(org, OrganizationLocalSource(db).observeMyOrganization().first())
        assertFalse(File(dbFile.parentFile, "zentetro.db.broken").exists())

        // A migrated file ends with the same tables and columns as a freshly created one.
        val fresh = SerializedSqliteDriver(SerializedSqliteDriver.IN_MEMORY_URL)
        ZenteTroDatabase.Schema.create(fresh)
        assertEquals(fresh.columns(), driver.columns())
        fresh.close()
        driver.close()
    }
}

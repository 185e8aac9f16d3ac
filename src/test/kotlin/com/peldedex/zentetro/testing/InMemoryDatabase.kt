package com.peldedex.zentetro.testing

import app.cash.sqldelight.EnumColumnAdapter
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import com.peldedex.zentetro.data.local.sqldelight.database.adapters.chatRoleAdapter
import com.peldedex.zentetro.data.local.sqldelight.database.adapters.idAdapter
import com.peldedex.zentetro.data.local.sqldelight.database.adapters.instantAdapter
import com.peldedex.zentetro.data.local.sqldelight.database.adapters.localDateTimeAdapter
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.chat.ChatMessageStatus
import database.ChatEntity
import database.ChatMessageEntity
import database.Recording
import database.RecordingInsight

/** The app's database with its schema and the column adapters the app binds, on an in-memory [driver]. */
fun inMemoryDatabase(driver: SqlDriver = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY)): ZenteTroDatabase {
    // Tables must exist before any query. The default driver gives a new, empty in-memory database
    // on each call.
    ZenteTroDatabase.Schema.create(driver)
    // The adapters are the app's own, so ids, dates, instants and enums are stored and read as the
    // app does.
    return appDatabase(driver)
}

/** The app's database with the column adapters the app binds, on [driver] as it is (no schema created). */
fun appDatabase(driver: SqlDriver): ZenteTroDatabase =
    ZenteTroDatabase(
        driver = driver,
        ChatEntityAdapter = ChatEntity.Adapter(createdAtAdapter = instantAdapter),
        ChatMessageEntityAdapter = ChatMessageEntity.Adapter(
            roleAdapter = chatRoleAdapter,
            createdAtAdapter = instantAdapter,
            statusAdapter = EnumColumnAdapter<ChatMessageStatus>(),
        ),
        RecordingAdapter = Recording.Adapter(idAdapter = idAdapter, dateTimeAdapter = localDateTimeAdapter),
        RecordingInsightAdapter = RecordingInsight.Adapter(createdAtAdapter = localDateTimeAdapter),
    )

/*
 * Exposes the generated database implementation as extension members on the ZenteTroDatabase class
 * reference, so callers reach its schema and constructor without naming ZenteTroDatabaseImpl.
 */
package com.peldedex.zentetro.database.composeapp

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.peldedex.zentetro.database.ZenteTroDatabase

import database.ChatEntity
import database.ChatMessageEntity
import database.Recording
import database.RecordingInsight

import kotlin.reflect.KClass

/**
 * The QueryResult.Value type means schema creation and migration run synchronously on the driver.
 */
internal val KClass<ZenteTroDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = ZenteTroDatabaseImpl.Schema

/**
 * Passes the driver and the four table adapters by position, in the constructor's order.
 */
internal fun KClass<ZenteTroDatabase>.newInstance(
  driver: SqlDriver,
  ChatEntityAdapter: ChatEntity.Adapter,
  ChatMessageEntityAdapter: ChatMessageEntity.Adapter,
  RecordingAdapter: Recording.Adapter,
  RecordingInsightAdapter: RecordingInsight.Adapter,
): ZenteTroDatabase = ZenteTroDatabaseImpl(driver, ChatEntityAdapter, ChatMessageEntityAdapter,
    RecordingAdapter, RecordingInsightAdapter)

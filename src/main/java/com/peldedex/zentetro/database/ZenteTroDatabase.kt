/*
 * Defines the database entry point: one object that exposes a query holder per table group and,
 * through Transacter, transaction methods for grouping their calls. Callers build it with the
 * companion's invoke, passing a driver and four adapters, and get the table definitions from
 * Schema. Both forward to the schema and newInstance extensions on this interface's KClass,
 * imported from the composeapp package, which supply the concrete implementation. A companion
 * function returns the table names as a fixed list.
 */
package com.peldedex.zentetro.database

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.peldedex.zentetro.database.composeapp.schema
import com.peldedex.zentetro.database.composeapp.newInstance

import database.AiPoweredRecordingQueries
import database.AppRemoteConfigQueries
import database.AskMessageQueries
import database.AskThreadQueries
import database.ChatEntity
import database.ChatEntityQueries
import database.ChatMessageEntity
import database.ChatMessageEntityQueries
import database.CustomPromptQueries
import database.FavouriteInsightQueries
import database.InsightPromptQueries
import database.LabelQueries
import database.NoteDraftQueries
import database.OrganizationInviteQueries
import database.OrganizationMemberQueries
import database.OrganizationQueries
import database.Recording
import database.RecordingAttendeeQueries
import database.RecordingInsight
import database.RecordingInsightQueries
import database.RecordingQueries
import database.SalesAccountQueries
import database.SharedRecordingQueries
import database.SharedWithMeNoteQueries
import database.TranscriptFetchQueries
import database.UsageCounterQueries
import database.UserStatsCacheQueries

import kotlin.Unit

/**
 * Extending Transacter adds transaction and transactionWithResult next to the query properties, so
 * a caller needs only this one reference.
 */
public interface ZenteTroDatabase : Transacter {
    /**
     * Each property is a read-only val, so callers use the implementation's query objects and
     * cannot swap them.
     */
    public val aiPoweredRecordingQueries: AiPoweredRecordingQueries

    public val appRemoteConfigQueries: AppRemoteConfigQueries

    public val askMessageQueries: AskMessageQueries

    public val askThreadQueries: AskThreadQueries

    public val chatEntityQueries: ChatEntityQueries

    public val chatMessageEntityQueries: ChatMessageEntityQueries

    public val customPromptQueries: CustomPromptQueries

    public val favouriteInsightQueries: FavouriteInsightQueries

    public val insightPromptQueries: InsightPromptQueries

    public val labelQueries: LabelQueries

    public val noteDraftQueries: NoteDraftQueries

    public val organizationQueries: OrganizationQueries

    public val organizationInviteQueries: OrganizationInviteQueries

    public val organizationMemberQueries: OrganizationMemberQueries

    public val recordingQueries: RecordingQueries

    public val recordingAttendeeQueries: RecordingAttendeeQueries

    public val recordingInsightQueries: RecordingInsightQueries

    public val salesAccountQueries: SalesAccountQueries

    public val sharedRecordingQueries: SharedRecordingQueries

    public val sharedWithMeNoteQueries: SharedWithMeNoteQueries

    public val transcriptFetchQueries: TranscriptFetchQueries

    public val usageCounterQueries: UsageCounterQueries

    public val userStatsCacheQueries: UserStatsCacheQueries

    /**
     * Companion members are reached through the type name, so no instance is needed to read Schema
     * or to build a database.
     */
    public companion object {
        /**
         * This is a getter, not a stored field, so each read calls the schema extension again.
         * QueryResult.Value means its create and migrate calls finish synchronously.
         */
        public val Schema: SqlSchema<QueryResult.Value<Unit>>
            get() = ZenteTroDatabase::class.schema

        /**
         * As an operator invoke it reads like a constructor, ZenteTroDatabase(driver, ...). All
         * four adapters are required, with no defaults, and are passed to newInstance after the
         * driver in the same order.
         */
        public operator fun invoke(
            driver: SqlDriver,
            ChatEntityAdapter: ChatEntity.Adapter,
            ChatMessageEntityAdapter: ChatMessageEntity.Adapter,
            RecordingAdapter: Recording.Adapter,
            RecordingInsightAdapter: RecordingInsight.Adapter,
        ): ZenteTroDatabase = ZenteTroDatabase::class.newInstance(driver, ChatEntityAdapter,
            ChatMessageEntityAdapter, RecordingAdapter, RecordingInsightAdapter)

        /**
         * Returns the names of all tables present in the database.
         */
        public fun allTableNames(): List<String> = listOf(
          "AiPoweredRecording",
          "AppRemoteConfig",
          "AskMessage",
          "AskThread",
          "ChatEntity",
          "ChatMessageEntity",
          "CustomPrompt",
          "FavouriteInsight",
          "InsightPrompt",
          "Label",
          "NoteDraft",
          "Organization",
          "OrganizationInvite",
          "OrganizationMember",
          "Recording",
          "RecordingAttendee",
          "RecordingInsight",
          "RecordingLabel",
          "SalesAccount",
          "SharedRecording",
          "SharedWithMeNote",
          "TranscriptFetch",
          "UsageCounter",
          "UserStatsCache"
        )
    }
}

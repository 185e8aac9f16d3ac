/*
 * Defines the app's SQLite database object and the schema that builds or upgrades it. The class
 * holds one SqlDriver, gets transaction support from TransacterImpl, and exposes one queries
 * object per table group; all of them share that driver. Some also share the column adapters
 * passed to the constructor. The nested Schema object either creates every current table and index
 * at once with create, or brings an older file up to date with migrate. migrate runs numbered
 * upgrade steps in order and can pause between them to run AfterVersion callbacks supplied by the
 * caller. Every statement goes through driver.execute with no bound parameters.
 */
package com.peldedex.zentetro.database.composeapp

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.peldedex.zentetro.database.ZenteTroDatabase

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

/**
 * Takes one driver and four column adapters. The adapters are not stored as fields; each is handed
 * straight to the queries objects that need it. The driver also goes to TransacterImpl, so
 * transactions opened on this object use the same driver that every queries object below uses.
 */
internal class ZenteTroDatabaseImpl(
    driver: SqlDriver,
    ChatEntityAdapter: ChatEntity.Adapter,
    ChatMessageEntityAdapter: ChatMessageEntity.Adapter,
    RecordingAdapter: Recording.Adapter,
    RecordingInsightAdapter: RecordingInsight.Adapter,
): TransacterImpl(driver), ZenteTroDatabase {
  /**
   * Each queries property is built once, when the database object is constructed, and never
   * reassigned. All of them wrap the single driver passed in. Most take only the driver; the few
   * that also take adapters are noted where they are built.
   */
  override val aiPoweredRecordingQueries: AiPoweredRecordingQueries =
      AiPoweredRecordingQueries(driver)

  override val appRemoteConfigQueries: AppRemoteConfigQueries = AppRemoteConfigQueries(driver)

  override val askMessageQueries: AskMessageQueries = AskMessageQueries(driver)

  override val askThreadQueries: AskThreadQueries = AskThreadQueries(driver)

  /**
   * ChatEntityQueries receives both chat adapters. The same ChatMessageEntityAdapter instance is
   * also passed to ChatMessageEntityQueries below, so a change to that adapter affects both
   * objects.
   */
  override val chatEntityQueries: ChatEntityQueries =
      ChatEntityQueries(driver, ChatEntityAdapter, ChatMessageEntityAdapter)

  override val chatMessageEntityQueries: ChatMessageEntityQueries =
      ChatMessageEntityQueries(driver, ChatMessageEntityAdapter)

  override val customPromptQueries: CustomPromptQueries = CustomPromptQueries(driver)

  override val favouriteInsightQueries: FavouriteInsightQueries = FavouriteInsightQueries(driver)

  override val insightPromptQueries: InsightPromptQueries = InsightPromptQueries(driver)

  override val labelQueries: LabelQueries = LabelQueries(driver)

  override val noteDraftQueries: NoteDraftQueries = NoteDraftQueries(driver)

  override val organizationQueries: OrganizationQueries = OrganizationQueries(driver)

  override val organizationInviteQueries: OrganizationInviteQueries =
      OrganizationInviteQueries(driver)

  override val organizationMemberQueries: OrganizationMemberQueries =
      OrganizationMemberQueries(driver)

  /**
   * The one RecordingAdapter instance is shared by RecordingQueries and RecordingAttendeeQueries,
   * so both read and write Recording columns through the same adapter.
   */
  override val recordingQueries: RecordingQueries = RecordingQueries(driver, RecordingAdapter)

  override val recordingAttendeeQueries: RecordingAttendeeQueries =
      RecordingAttendeeQueries(driver, RecordingAdapter)

  /**
   * RecordingInsightQueries is the only queries object that receives RecordingInsightAdapter.
   */
  override val recordingInsightQueries: RecordingInsightQueries =
      RecordingInsightQueries(driver, RecordingInsightAdapter)

  override val salesAccountQueries: SalesAccountQueries = SalesAccountQueries(driver)

  override val sharedRecordingQueries: SharedRecordingQueries = SharedRecordingQueries(driver)

  override val sharedWithMeNoteQueries: SharedWithMeNoteQueries = SharedWithMeNoteQueries(driver)

  override val transcriptFetchQueries: TranscriptFetchQueries = TranscriptFetchQueries(driver)

  override val usageCounterQueries: UsageCounterQueries = UsageCounterQueries(driver)

  override val userStatsCacheQueries: UserStatsCacheQueries = UserStatsCacheQueries(driver)

  /**
   * Creates and upgrades the schema through synchronous driver calls: every method returns
   * QueryResult.Value<Unit>, finishing with QueryResult.Unit. create builds the final layout
   * directly, while migrate reaches the same tables and columns by replaying the steps in
   * migrateInternal.
   */
  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    // Must equal one more than the highest step number in migrateInternal. Steps run up to 31, so
    // migrating from 31 to 32 runs only the isFavourite step. A new step 32 would need this value
    // raised to 33.
    public override val version: Long
      get() = 32

    // Builds every current table and index on an empty database in one pass, with no migration
    // steps. Tables that migration steps create and later drop do not appear here. Rows seeded by
    // migration steps (UsageCounter counters, FavouriteInsight defaults) are not inserted here
    // either, so a freshly created database starts with those tables empty. In each driver.execute
    // call, the null argument is the statement identifier and 0 is the number of bind parameters.
    // trimMargin removes everything up to and including each leading '|'.
    public override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // The UNIQUE pair allows one row per recording per period start. Marking the same recording
      // twice with the same periodStartEpoch conflicts; the same recording under a new
      // periodStartEpoch gets its own row.
      driver.execute(null, """
          |CREATE TABLE AiPoweredRecording (
          |    id INTEGER PRIMARY KEY AUTOINCREMENT,
          |    recordingId INTEGER NOT NULL,
          |    periodStartEpoch INTEGER NOT NULL,
          |    periodEndEpoch INTEGER NOT NULL,
          |    markedAt INTEGER NOT NULL,
          |    UNIQUE (recordingId, periodStartEpoch)
          |)
          """.trimMargin(), 0)
      // configName is UNIQUE, so each named setting has at most one row. configValue and
      // description may be NULL. The id is not AUTOINCREMENT, so SQLite assigns it as a rowid
      // alias when the insert omits it.
      driver.execute(null, """
          |CREATE TABLE AppRemoteConfig (
          |    id INTEGER NOT NULL PRIMARY KEY, -- Primary key for the table
          |    configName TEXT UNIQUE NOT NULL,
          |    configValue TEXT,
          |    description TEXT
          |)
          """.trimMargin(), 0)
      // The id is TEXT with no default, so the caller must supply every message id. sourcesJson
      // and metaJson default to '[]' and '{}', so an insert that omits them still stores valid
      // JSON text. status defaults to 'SENT'.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS AskMessage (
          |    id TEXT NOT NULL PRIMARY KEY,
          |    threadId TEXT NOT NULL,
          |    role TEXT NOT NULL,
          |    content TEXT NOT NULL,
          |    sourcesJson TEXT NOT NULL DEFAULT '[]',
          |    metaJson TEXT NOT NULL DEFAULT '{}',
          |    replyTo TEXT,
          |    status TEXT NOT NULL DEFAULT 'SENT',
          |    feedback TEXT,
          |    createdAt INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // The defaults let a thread be inserted with only id, createdAt and updatedAt: title becomes
      // an empty string, scopeJson '{}', origin 'home' and syncState 'LOCAL'. originFolderId stays
      // NULL unless it is set.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS AskThread (
          |    id TEXT NOT NULL PRIMARY KEY,
          |    title TEXT NOT NULL DEFAULT '',
          |    scopeJson TEXT NOT NULL DEFAULT '{}',
          |    origin TEXT NOT NULL DEFAULT 'home',
          |    originFolderId INTEGER,
          |    createdAt INTEGER NOT NULL,
          |    updatedAt INTEGER NOT NULL,
          |    syncState TEXT NOT NULL DEFAULT 'LOCAL'
          |)
          """.trimMargin(), 0)
      // createdAt is TEXT here and in ChatMessageEntity, while most other tables store times as
      // INTEGER. Sorting on it therefore compares strings, not numbers.
      driver.execute(null, """
          |CREATE TABLE ChatEntity (
          |  id TEXT NOT NULL PRIMARY KEY,
          |  title TEXT,
          |  createdAt TEXT NOT NULL,
          |  recordingId TEXT NOT NULL,
          |  FOREIGN KEY (recordingId) REFERENCES Recording(id)
          |)
          """.trimMargin(), 0)
      // Each message belongs to one chat through chatId. A message inserted without a status is
      // stored as 'SENT'.
      driver.execute(null, """
          |CREATE TABLE ChatMessageEntity (
          |    id TEXT NOT NULL PRIMARY KEY,
          |    content TEXT NOT NULL,
          |    role TEXT NOT NULL,
          |    createdAt TEXT NOT NULL,
          |    chatId TEXT NOT NULL,
          |    status TEXT NOT NULL DEFAULT 'SENT',
          |    FOREIGN KEY (chatId) REFERENCES ChatEntity(id)
          |)
          """.trimMargin(), 0)
      // id is assigned locally by AUTOINCREMENT, and remoteId stays NULL until it is written.
      // isFavourite defaults to 0. On migrated databases this column comes from the final step in
      // migrateInternal, not from the table's first creation.
      driver.execute(null, """
          |CREATE TABLE CustomPrompt (
          |    id INTEGER PRIMARY KEY AUTOINCREMENT,
          |    remoteId INTEGER,
          |    title TEXT NOT NULL,
          |    promptText TEXT NOT NULL,
          |    createdAt INTEGER NOT NULL,
          |    updatedAt INTEGER NOT NULL,
          |    isFavourite INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // insightType is UNIQUE, so each insight type appears at most once. The seed inserts in
      // migration step 17 depend on this: INSERT OR IGNORE turns a duplicate type into a no-op
      // instead of an error.
      driver.execute(null, """
          |CREATE TABLE FavouriteInsight (
          |    id INTEGER PRIMARY KEY AUTOINCREMENT,
          |    remoteId INTEGER,
          |    insightType TEXT NOT NULL UNIQUE,
          |    createdAt INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // One prompt per insightType because of the UNIQUE constraint. Replacing a prompt for an
      // existing type needs an update or a conflict clause; a plain insert fails.
      driver.execute(null, """
          |CREATE TABLE InsightPrompt (
          |    id INTEGER PRIMARY KEY AUTOINCREMENT,
          |    insightType TEXT UNIQUE NOT NULL,
          |    promptText TEXT NOT NULL,
          |    systemMessage TEXT,
          |    updatedAt INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // name is not unique, so two labels may share a name and differ only by id. created_at uses
      // snake case, unlike most other tables.
      driver.execute(null, """
          |CREATE TABLE Label (
          |    id INTEGER PRIMARY KEY AUTOINCREMENT,
          |    name TEXT NOT NULL,
          |    created_at INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // The composite primary key lets a label be attached to a recording at most once. The same
      // label can still be attached to many recordings, and one recording can carry many labels.
      driver.execute(null, """
          |CREATE TABLE RecordingLabel (
          |    recording_id INTEGER NOT NULL,
          |    label_id INTEGER NOT NULL,
          |    FOREIGN KEY (recording_id) REFERENCES Recording(id),
          |    FOREIGN KEY (label_id) REFERENCES Label(id),
          |    PRIMARY KEY (recording_id, label_id)
          |)
          """.trimMargin(), 0)
      // Keyed by fileName, so a draft exists before any recording row does; recordingId is
      // nullable until one is linked. notes defaults to an empty string and state to 'recording'.
      driver.execute(null, """
          |CREATE TABLE IF NOT EXISTS NoteDraft (
          |    fileName TEXT NOT NULL PRIMARY KEY,
          |    recordingId INTEGER,
          |    title TEXT,
          |    titleSource TEXT,            -- 'user' | 'calendar' | NULL
          |    notes TEXT NOT NULL DEFAULT '',
          |    calendarEventId TEXT,
          |    folderIds TEXT,              -- JSON array of local label ids (F1), nullable
          |    state TEXT NOT NULL DEFAULT 'recording',  -- recording | saved | pending_sync
          |    createdAt INTEGER NOT NULL,
          |    updatedAt INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // salesMode defaults to 0. On migrated databases it is added in step 20, one step after the
      // table itself is created.
      driver.execute(null, """
          |CREATE TABLE Organization (
          |    id TEXT NOT NULL PRIMARY KEY,
          |    name TEXT NOT NULL,
          |    slug TEXT NOT NULL,
          |    ownerId TEXT NOT NULL,
          |    createdAt INTEGER NOT NULL,
          |    salesMode INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // No column here is unique apart from id, so one email can hold several invites, including
      // several for the same organization.
      driver.execute(null, """
          |CREATE TABLE OrganizationInvite (
          |    id TEXT NOT NULL PRIMARY KEY,
          |    organizationId TEXT NOT NULL,
          |    organizationName TEXT NOT NULL,
          |    email TEXT NOT NULL,
          |    code TEXT NOT NULL,
          |    expiresAt INTEGER NOT NULL,
          |    status TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // userId and email are both nullable, so a member row can exist with only one of them, or
      // with neither.
      driver.execute(null, """
          |CREATE TABLE OrganizationMember (
          |    id TEXT NOT NULL PRIMARY KEY,
          |    organizationId TEXT NOT NULL,
          |    userId TEXT,
          |    email TEXT,
          |    role TEXT NOT NULL,
          |    status TEXT NOT NULL,
          |    joinedAt INTEGER
          |)
          """.trimMargin(), 0)
      // After transcript, the columns appear in the same order that the migration steps add them:
      // transcriptionStatus and retryCount (step 3), noteType and textContent (6),
      // transcriptionProgress (7), shareLinkExists (8), remoteId (9), audioDeleted (16),
      // linkedAccountId (20), the two speaker columns (24), the user-notes columns (26), and
      // transcribedSeconds and partialReason (29). A created table and a migrated table therefore
      // match column for column. dateTime is UNIQUE, so inserting a second recording with an
      // existing dateTime fails.
      driver.execute(null, """
          |CREATE TABLE Recording (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    fileName TEXT NOT NULL,
          |    displayName TEXT NOT NULL,
          |    duration REAL NOT NULL,
          |    dateTime INTEGER NOT NULL UNIQUE,
          |    transcript BLOB,
          |    transcriptionStatus TEXT NOT NULL DEFAULT 'Uploading',
          |    retryCount INTEGER NOT NULL DEFAULT 0,
          |    noteType TEXT NOT NULL DEFAULT 'audio',
          |    textContent TEXT,
          |    transcriptionProgress INTEGER NOT NULL DEFAULT 0,
          |    shareLinkExists INTEGER NOT NULL DEFAULT 0,
          |    remoteId INTEGER,
          |    audioDeleted INTEGER NOT NULL DEFAULT 0,
          |    linkedAccountId TEXT,
          |    speakerNames TEXT,
          |    speakerNamesPendingSync INTEGER NOT NULL DEFAULT 0,
          |    userNotes TEXT,
          |    userNotesEditedAt INTEGER,
          |    transcribedSeconds INTEGER,
          |    partialReason TEXT
          |)
          """.trimMargin(), 0)
      // The primary key allows one row per email per recording. Writing the same attendee again
      // needs an update or a conflict clause. position and isSelf default to 0 and role to
      // 'required'.
      driver.execute(null, """
          |CREATE TABLE RecordingAttendee (
          |    localRecordingId INTEGER NOT NULL,
          |    email TEXT NOT NULL,
          |    name TEXT,
          |    role TEXT NOT NULL DEFAULT 'required',
          |    isSelf INTEGER NOT NULL DEFAULT 0,
          |    position INTEGER NOT NULL DEFAULT 0,
          |    photoUrl TEXT,
          |    syncedAt INTEGER NOT NULL,
          |    PRIMARY KEY (localRecordingId, email)
          |)
          """.trimMargin(), 0)
      // ON DELETE CASCADE removes a recording's insights when the recording is deleted, but only
      // on connections where SQLite foreign key enforcement is switched on. SQLite treats NULLs as
      // distinct in a UNIQUE constraint. So the three-column constraint blocks duplicates only
      // when targetLanguage is non-null; several rows with the same recording, the same type and a
      // NULL language can coexist.
      driver.execute(null, """
          |CREATE TABLE RecordingInsight (
          |    id INTEGER PRIMARY KEY AUTOINCREMENT,
          |    localRecordingId INTEGER NOT NULL,
          |    insightType TEXT NOT NULL,
          |    content TEXT NOT NULL,
          |    createdAt INTEGER NOT NULL,
          |    targetLanguage TEXT,
          |    FOREIGN KEY (localRecordingId) REFERENCES Recording(id) ON DELETE CASCADE,
          |    UNIQUE (localRecordingId, insightType, targetLanguage)
          |)
          """.trimMargin(), 0)
      // Rows are keyed by a TEXT id supplied by the caller. deletedAt is nullable and has no
      // default. The index created at the end of this method covers lookups by organizationId.
      driver.execute(null, """
          |CREATE TABLE SalesAccount (
          |    id TEXT NOT NULL PRIMARY KEY,
          |    organizationId TEXT NOT NULL,
          |    name TEXT NOT NULL,
          |    domain TEXT,
          |    industry TEXT,
          |    notes TEXT,
          |    hubspotId TEXT,
          |    updatedAt INTEGER NOT NULL,
          |    deletedAt INTEGER
          |)
          """.trimMargin(), 0)
      // recordingId is the primary key, so each shared recording has one row. audioPlaybackAllowed
      // defaults to 0.
      driver.execute(null, """
          |CREATE TABLE SharedRecording (
          |    recordingId TEXT NOT NULL PRIMARY KEY,
          |    organizationId TEXT NOT NULL,
          |    displayName TEXT NOT NULL,
          |    transcriptPreview TEXT,
          |    sharedByDisplayName TEXT,
          |    sharedAt INTEGER NOT NULL,
          |    audioPlaybackAllowed INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // shareId is the key. viewed starts at 0, and dateTime and durationSeconds may be NULL.
      driver.execute(null, """
          |CREATE TABLE SharedWithMeNote (
          |    shareId TEXT NOT NULL PRIMARY KEY,
          |    title TEXT,
          |    sharedByName TEXT NOT NULL,
          |    sharedAt INTEGER NOT NULL,
          |    dateTime INTEGER,
          |    durationSeconds INTEGER,
          |    viewed INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // One row per recordingId. Recording a later fetch of the same recording needs an update or
      // a replace, because a second plain insert conflicts on the key.
      driver.execute(null, """
          |CREATE TABLE TranscriptFetch (
          |    recordingId INTEGER NOT NULL PRIMARY KEY,
          |    fetchedAt INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // counterType is UNIQUE, so there is one row per counter. used and tierLimit are REAL, so
      // fractional amounts are stored as given. Every numeric column defaults to 0, which means an
      // insert with only counterType is valid.
      driver.execute(null, """
          |CREATE TABLE UsageCounter (
          |    id INTEGER PRIMARY KEY AUTOINCREMENT,
          |    counterType TEXT NOT NULL UNIQUE,
          |    used REAL NOT NULL DEFAULT 0,
          |    tierLimit REAL NOT NULL DEFAULT 0,
          |    periodStartEpoch INTEGER NOT NULL DEFAULT 0,
          |    periodEndEpoch INTEGER NOT NULL DEFAULT 0,
          |    lastSyncedAt INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // CHECK (id = 1) together with DEFAULT 1 allows this table at most one row: an insert that
      // omits id gets 1, and any other id fails the check.
      driver.execute(null, """
          |CREATE TABLE UserStatsCache (
          |    id INTEGER NOT NULL PRIMARY KEY DEFAULT 1,
          |    timeSavedHours REAL NOT NULL DEFAULT 0.0,
          |    totalRecordingDuration REAL NOT NULL DEFAULT 0.0,
          |    totalRecordings INTEGER NOT NULL DEFAULT 0,
          |    currentStreak INTEGER NOT NULL DEFAULT 0,
          |    longestStreak INTEGER NOT NULL DEFAULT 0,
          |    lastAppOpenTimestamp INTEGER,
          |    totalInsightsGenerated INTEGER NOT NULL DEFAULT 0,
          |    wordsGeneratedByAI INTEGER NOT NULL DEFAULT 0,
          |    novelPagesEquivalent INTEGER NOT NULL DEFAULT 0,
          |    memberSinceTimestamp INTEGER,
          |    lastUpdated INTEGER NOT NULL,
          |    isLoading INTEGER NOT NULL DEFAULT 0,
          |    CHECK (id = 1)
          |)
          """.trimMargin(), 0)
      // The indexes are created after every table because each one names a table created above.
      // AskMessage_thread leads with threadId and then createdAt, so a lookup by thread can also
      // return messages in time order from the index.
      driver.execute(null, "CREATE INDEX IF NOT EXISTS AskMessage_thread ON AskMessage(threadId, createdAt)", 0)
      driver.execute(null, "CREATE INDEX IF NOT EXISTS AskThread_updatedAt ON AskThread(updatedAt DESC)", 0)
      driver.execute(null, "CREATE INDEX IF NOT EXISTS AskThread_originFolder ON AskThread(originFolderId)", 0)
      driver.execute(null, "CREATE INDEX IF NOT EXISTS idx_notedraft_state ON NoteDraft(state)", 0)
      // Unlike the indexes above it, this one and the SalesAccount index are created without IF
      // NOT EXISTS, so they fail if an index with that name already exists.
      driver.execute(null, "CREATE INDEX RecordingAttendee_recording ON RecordingAttendee(localRecordingId)", 0)
      driver.execute(null, "CREATE INDEX idx_salesaccount_org ON SalesAccount(organizationId)", 0)
      return QueryResult.Unit
    }

    // Upgrades from oldVersion to newVersion. Callbacks whose afterVersion lies in [oldVersion,
    // newVersion) run in ascending order, each right after the schema reaches afterVersion + 1;
    // callbacks outside that range are ignored. For example, with oldVersion 10, newVersion 32 and
    // a callback at 12: steps 10 to 12 run, then the callback, then steps 13 to 31. A callback at
    // 32 or at 9 would not run.
    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> {
      // Holds the version the database has reached so far. Each callback pass starts from here, so
      // no step runs twice.
      var lastVersion = oldVersion

      // Run the schema steps up to each callback's version, then the callback itself
      callbacks.filter { it.afterVersion in oldVersion until newVersion }
          .sortedBy { it.afterVersion }
          .forEach { callback ->
            migrateInternal(driver, oldVersion = lastVersion, newVersion = callback.afterVersion + 1)
            // The block sees the schema exactly as it stands at afterVersion + 1. For a callback
            // at 12, UsageCounter and its four seeded rows exist, but AiPoweredRecording and the
            // ai_credits rename do not yet.
            callback.block(driver)
            // If two callbacks share an afterVersion, the second pass calls migrateInternal with
            // equal old and new versions. No step condition can then hold, so only its block runs.
            lastVersion = callback.afterVersion + 1
          }

      // This runs the steps after the last callback, or every step when no callback falls in
      // range. It is skipped when a callback at newVersion - 1 has already brought lastVersion to
      // newVersion.
      if (lastVersion < newVersion) {
        migrateInternal(driver, lastVersion, newVersion)
      }
      return QueryResult.Unit
    }

    // Block N runs exactly when oldVersion <= N < newVersion, which moves the database from
    // version N to N + 1. Blocks run in source order, so a block can rely on anything an earlier
    // block created. Going from 20 to 32 runs blocks 20 through 31. When oldVersion equals
    // newVersion, nothing runs.
    private fun migrateInternal(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
    ) {
      // Block 1 moves version 1 to 2, and every later block follows the same pattern. Its table
      // definition matches the one in create.
      if (oldVersion <= 1 && newVersion > 1) {
        driver.execute(null, """
        |CREATE TABLE AppRemoteConfig (
        |    id INTEGER NOT NULL PRIMARY KEY, -- Primary key for the table
        |    configName TEXT UNIQUE NOT NULL,
        |    configValue TEXT,
        |    description TEXT
        |)
        """.trimMargin(), 0)
      }
      // Label and the RecordingLabel join table are added in the same step, so any database past
      // version 2 has both.
      if (oldVersion <= 2 && newVersion > 2) {
        driver.execute(null, """
        |CREATE TABLE Label (
        |    id INTEGER PRIMARY KEY AUTOINCREMENT,
        |    name TEXT NOT NULL,
        |    created_at INTEGER NOT NULL
        |)
        """.trimMargin(), 0)
        driver.execute(null, """
        |CREATE TABLE RecordingLabel (
        |    recording_id INTEGER NOT NULL,
        |    label_id INTEGER NOT NULL,
        |    FOREIGN KEY (recording_id) REFERENCES Recording(id),
        |    FOREIGN KEY (label_id) REFERENCES Label(id),
        |    PRIMARY KEY (recording_id, label_id)
        |)
        """.trimMargin(), 0)
      }
      // SQLite only accepts ADD COLUMN with NOT NULL when a non-null default is given. Existing
      // recordings take 'Uploading' and 0 as their values.
      if (oldVersion <= 3 && newVersion > 3) {
        driver.execute(null,
            "ALTER TABLE Recording ADD COLUMN transcriptionStatus TEXT NOT NULL DEFAULT 'Uploading'", 0)
        driver.execute(null,
            "ALTER TABLE Recording ADD COLUMN retryCount INTEGER NOT NULL DEFAULT 0", 0)
      }
      // This first version of the table has a two-column UNIQUE constraint. Any database that
      // continues past version 5 gets it rebuilt by the next block.
      if (oldVersion <= 4 && newVersion > 4) {
        driver.execute(null, """
        |CREATE TABLE RecordingInsight (
        |    id INTEGER PRIMARY KEY AUTOINCREMENT,
        |    localRecordingId INTEGER NOT NULL,
        |    insightType TEXT NOT NULL,
        |    content TEXT NOT NULL,
        |    createdAt INTEGER NOT NULL,
        |    FOREIGN KEY (localRecordingId) REFERENCES Recording(id) ON DELETE CASCADE,
        |    UNIQUE (localRecordingId, insightType)
        |)
        """.trimMargin(), 0)
      }
      // SQLite's ALTER TABLE cannot change an existing UNIQUE constraint, so the table is rebuilt.
      // The ids are copied explicitly so every insight keeps its id. Rows are copied before the
      // old table is dropped. The renamed table ends up with the same definition as in create.
      if (oldVersion <= 5 && newVersion > 5) {
        // Add targetLanguage column to RecordingInsight table:
        // 1. Create new table with updated schema
        // 2. Copy data from old table
        // 3. Drop old table and rename new table
        
        // Create new table with updated schema
        driver.execute(null, """
        |CREATE TABLE RecordingInsight_new (
        |    id INTEGER PRIMARY KEY AUTOINCREMENT,
        |    localRecordingId INTEGER NOT NULL,
        |    insightType TEXT NOT NULL,
        |    content TEXT NOT NULL,
        |    createdAt INTEGER NOT NULL,
        |    targetLanguage TEXT,
        |    FOREIGN KEY (localRecordingId) REFERENCES Recording(id) ON DELETE CASCADE,
        |    UNIQUE (localRecordingId, insightType, targetLanguage)
        |)
        """.trimMargin(), 0)
        
        // Copy existing data from old table, with targetLanguage set to NULL
        driver.execute(null, """
        |INSERT INTO RecordingInsight_new (id, localRecordingId, insightType, content, createdAt, targetLanguage)
        |SELECT id, localRecordingId, insightType, content, createdAt, 
        |    CASE WHEN insightType = 'translate' THEN NULL ELSE NULL END
        |FROM RecordingInsight
        """.trimMargin(), 0)
        
        // Drop old table
        driver.execute(null, "DROP TABLE RecordingInsight", 0)
        
        // Rename new table to old name
        driver.execute(null, "ALTER TABLE RecordingInsight_new RENAME TO RecordingInsight", 0)
      }
      // Existing rows get noteType 'audio' and a NULL textContent.
      if (oldVersion <= 6 && newVersion > 6) {
        // Add noteType and textContent columns to Recording table
        driver.execute(null,
            "ALTER TABLE Recording ADD COLUMN noteType TEXT NOT NULL DEFAULT 'audio'", 0)
        driver.execute(null,
            "ALTER TABLE Recording ADD COLUMN textContent TEXT", 0)
      }
      // Existing rows start with transcriptionProgress 0.
      if (oldVersion <= 7 && newVersion > 7) {
        // Add transcriptionProgress column to Recording table
        driver.execute(null,
            "ALTER TABLE Recording ADD COLUMN transcriptionProgress INTEGER NOT NULL DEFAULT 0", 0)
      }
      // Existing rows start at 0, so no recording counts as having a share link until it is
      // updated.
      if (oldVersion <= 8 && newVersion > 8) {
        // Add shareLinkExists column to Recording table
        driver.execute(null,
            "ALTER TABLE Recording ADD COLUMN shareLinkExists INTEGER NOT NULL DEFAULT 0", 0)
      }
      // remoteId stays NULL on every existing recording until it is written.
      if (oldVersion <= 9 && newVersion > 9) {
        // Add remoteId column to Recording table
        driver.execute(null,
            "ALTER TABLE Recording ADD COLUMN remoteId INTEGER", 0)
      }
      // Only the table is created, with no seed row. The single allowed row (id 1) exists only
      // after code writes it.
      if (oldVersion <= 10 && newVersion > 10) {
        driver.execute(null, """
        |CREATE TABLE UserStatsCache (
        |    id INTEGER NOT NULL PRIMARY KEY DEFAULT 1,
        |    timeSavedHours REAL NOT NULL DEFAULT 0.0,
        |    totalRecordingDuration REAL NOT NULL DEFAULT 0.0,
        |    totalRecordings INTEGER NOT NULL DEFAULT 0,
        |    currentStreak INTEGER NOT NULL DEFAULT 0,
        |    longestStreak INTEGER NOT NULL DEFAULT 0,
        |    lastAppOpenTimestamp INTEGER,
        |    totalInsightsGenerated INTEGER NOT NULL DEFAULT 0,
        |    wordsGeneratedByAI INTEGER NOT NULL DEFAULT 0,
        |    novelPagesEquivalent INTEGER NOT NULL DEFAULT 0,
        |    memberSinceTimestamp INTEGER,
        |    lastUpdated INTEGER NOT NULL,
        |    isLoading INTEGER NOT NULL DEFAULT 0,
        |    CHECK (id = 1)
        |)
        """.trimMargin(), 0)
      }
      // This table is dropped again in block 23, and create has no such table. A database that
      // passes both blocks, for example one migrated from 10 to 32, ends with the same tables as a
      // freshly created one.
      if (oldVersion <= 11 && newVersion > 11) {
        // Add coaching session records table
        driver.execute(null, """
        |CREATE TABLE CoachingSessionRecord (
        |    id              INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
        |    session_id      TEXT    NOT NULL UNIQUE,
        |    coach_id        TEXT    NOT NULL,
        |    client_name     TEXT,
        |    framework_key   TEXT    NOT NULL,
        |    status          TEXT    NOT NULL DEFAULT 'in_progress',
        |    summary         TEXT,
        |    transcript_json TEXT    NOT NULL DEFAULT '[]',
        |    nudges_json     TEXT    NOT NULL DEFAULT '[]',
        |    start_time      TEXT    NOT NULL,
        |    end_time        TEXT,
        |    elapsed_seconds INTEGER NOT NULL DEFAULT 0
        |)
        """.trimMargin(), 0)
      }
      // Four counter rows are seeded, with lastSyncedAt left at its default of 0. Later blocks
      // rewrite one of them: 'ai_credits' with limit 30 becomes 'ai_powered_recordings' with used
      // 0 and limit 5 in block 13, and block 18 lowers that limit to 3.
      if (oldVersion <= 12 && newVersion > 12) {
        // Create UsageCounter table for usage tracking
        driver.execute(null, """
                    |CREATE TABLE UsageCounter (
                    |    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    |    counterType TEXT NOT NULL UNIQUE,
                    |    used REAL NOT NULL DEFAULT 0,
                    |    tierLimit REAL NOT NULL DEFAULT 0,
                    |    periodStartEpoch INTEGER NOT NULL DEFAULT 0,
                    |    periodEndEpoch INTEGER NOT NULL DEFAULT 0,
                    |    lastSyncedAt INTEGER NOT NULL DEFAULT 0
                    |)
                    """.trimMargin(), 0)
        // Seed initial counter rows
        driver.execute(null, """
                    |INSERT INTO UsageCounter (counterType, used, tierLimit, periodStartEpoch, periodEndEpoch)
                    |VALUES
                    |    ('ai_credits', 0, 30, 0, 0),
                    |    ('recording_minutes', 0, 100, 0, 0),
                    |    ('audio_imports', 0, 3, 0, 0),
                    |    ('share_to_app_imports', 0, 3, 0, 0)
                    """.trimMargin(), 0)
      }
      // The UPDATE matches only a row still named 'ai_credits'. If that row is missing, no row
      // changes and no error is raised.
      if (oldVersion <= 13 && newVersion > 13) {
        // Create AiPoweredRecording table for tracking AI-powered recordings per period
        driver.execute(null, """
                    |CREATE TABLE AiPoweredRecording (
                    |    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    |    recordingId INTEGER NOT NULL,
                    |    periodStartEpoch INTEGER NOT NULL,
                    |    periodEndEpoch INTEGER NOT NULL,
                    |    markedAt INTEGER NOT NULL,
                    |    UNIQUE (recordingId, periodStartEpoch)
                    |)
                    """.trimMargin(), 0)
        // Update UsageCounter: replace ai_credits with ai_powered_recordings
        driver.execute(null,
            "UPDATE UsageCounter SET counterType = 'ai_powered_recordings', used = 0, tierLimit = 5 WHERE counterType = 'ai_credits'",
            0)
      }
      // Same definition as in create, including one prompt per insightType.
      if (oldVersion <= 14 && newVersion > 14) {
        // Create InsightPrompt table for storing AI insight prompts
        driver.execute(null, """
                    |CREATE TABLE InsightPrompt (
                    |    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    |    insightType TEXT UNIQUE NOT NULL,
                    |    promptText TEXT NOT NULL,
                    |    systemMessage TEXT,
                    |    updatedAt INTEGER NOT NULL
                    |)
                    """.trimMargin(), 0)
      }
      // Created here without isFavourite; block 31 adds that column. Adding it here as well would
      // make block 31's ALTER fail with a duplicate column.
      if (oldVersion <= 15 && newVersion > 15) {
        // Create CustomPrompt table for storing custom AI prompts
        driver.execute(null, """
                    |CREATE TABLE CustomPrompt (
                    |    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    |    remoteId INTEGER,
                    |    title TEXT NOT NULL,
                    |    promptText TEXT NOT NULL,
                    |    createdAt INTEGER NOT NULL,
                    |    updatedAt INTEGER NOT NULL
                    |)
                    """.trimMargin(), 0)
      }
      // Existing recordings get audioDeleted 0.
      if (oldVersion <= 16 && newVersion > 16) {
        // Add audioDeleted column to Recording table
        driver.execute(null,
            "ALTER TABLE Recording ADD COLUMN audioDeleted INTEGER NOT NULL DEFAULT 0", 0)
      }
      // The three default favourites are stored with remoteId NULL and createdAt 0. Because of
      // INSERT OR IGNORE, a type that is already present is skipped rather than raising a UNIQUE
      // error.
      if (oldVersion <= 17 && newVersion > 17) {
        // Create FavouriteInsight table for storing favourite insight types
        driver.execute(null, """
                    |CREATE TABLE FavouriteInsight (
                    |    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    |    remoteId INTEGER,
                    |    insightType TEXT NOT NULL UNIQUE,
                    |    createdAt INTEGER NOT NULL
                    |)
                    """.trimMargin(), 0)

        // Pre-seed summary and action items as default favourites
        driver.execute(null,
            "INSERT OR IGNORE INTO FavouriteInsight(remoteId, insightType, createdAt) VALUES (NULL, 'summary', 0)",
            0)
        driver.execute(null,
            "INSERT OR IGNORE INTO FavouriteInsight(remoteId, insightType, createdAt) VALUES (NULL, 'action_items', 0)",
            0)

        // Pre-seed sales MEDDIC as default favourite
        driver.execute(null,
            "INSERT OR IGNORE INTO FavouriteInsight(remoteId, insightType, createdAt) VALUES (NULL, 'sales_meddic', 0)",
            0)
      }
      // The tierLimit = 5 filter lowers the limit only while it still holds the value block 13
      // set. A row whose limit has since been written as, say, 10 keeps 10.
      if (oldVersion <= 18 && newVersion > 18) {
        // Update AI-powered recordings limit from 5 to 3
        driver.execute(null,
            "UPDATE UsageCounter SET tierLimit = 3 WHERE counterType = 'ai_powered_recordings' AND tierLimit = 5",
            0)
      }
      // All four tables arrive together. Organization is created here without salesMode, which
      // block 20 adds, so the two blocks must stay in this order.
      if (oldVersion <= 19 && newVersion > 19) {
        // Create Organization tables
        driver.execute(null, """
                    |CREATE TABLE Organization (
                    |    id TEXT NOT NULL PRIMARY KEY,
                    |    name TEXT NOT NULL,
                    |    slug TEXT NOT NULL,
                    |    ownerId TEXT NOT NULL,
                    |    createdAt INTEGER NOT NULL
                    |)
                    """.trimMargin(), 0)

        driver.execute(null, """
                    |CREATE TABLE OrganizationMember (
                    |    id TEXT NOT NULL PRIMARY KEY,
                    |    organizationId TEXT NOT NULL,
                    |    userId TEXT,
                    |    email TEXT,
                    |    role TEXT NOT NULL,
                    |    status TEXT NOT NULL,
                    |    joinedAt INTEGER
                    |)
                    """.trimMargin(), 0)

        driver.execute(null, """
                    |CREATE TABLE OrganizationInvite (
                    |    id TEXT NOT NULL PRIMARY KEY,
                    |    organizationId TEXT NOT NULL,
                    |    organizationName TEXT NOT NULL,
                    |    email TEXT NOT NULL,
                    |    code TEXT NOT NULL,
                    |    expiresAt INTEGER NOT NULL,
                    |    status TEXT NOT NULL
                    |)
                    """.trimMargin(), 0)

        driver.execute(null, """
                    |CREATE TABLE SharedRecording (
                    |    recordingId TEXT NOT NULL PRIMARY KEY,
                    |    organizationId TEXT NOT NULL,
                    |    displayName TEXT NOT NULL,
                    |    transcriptPreview TEXT,
                    |    sharedByDisplayName TEXT,
                    |    sharedAt INTEGER NOT NULL,
                    |    audioPlaybackAllowed INTEGER NOT NULL DEFAULT 0
                    |)
                    """.trimMargin(), 0)
      }
      // Block 20 extends Organization and Recording and creates three tables. Approval and
      // CalendarNudge are later dropped in block 23, while SalesAccount and its index survive and
      // match create.
      if (oldVersion <= 20 && newVersion > 20) {
        driver.execute(null,
            "ALTER TABLE Organization ADD COLUMN salesMode INTEGER NOT NULL DEFAULT 0",
            0)
        // linkedAccountId is nullable, so existing recordings keep NULL.
        driver.execute(null, "ALTER TABLE Recording ADD COLUMN linkedAccountId TEXT", 0)
        driver.execute(null, """
            |CREATE TABLE SalesAccount (
            |    id TEXT NOT NULL PRIMARY KEY,
            |    organizationId TEXT NOT NULL,
            |    name TEXT NOT NULL,
            |    domain TEXT,
            |    industry TEXT,
            |    notes TEXT,
            |    hubspotId TEXT,
            |    updatedAt INTEGER NOT NULL,
            |    deletedAt INTEGER
            |)
            """.trimMargin(), 0)
        // The index has the same name as the one create builds, so created and migrated databases
        // have the same index.
        driver.execute(null,
            "CREATE INDEX idx_salesaccount_org ON SalesAccount(organizationId)",
            0)
        driver.execute(null, """
            |CREATE TABLE Approval (
            |    id TEXT NOT NULL PRIMARY KEY,
            |    organizationId TEXT NOT NULL,
            |    accountId TEXT,
            |    recordingId INTEGER,
            |    proposedActionType TEXT NOT NULL,
            |    payloadJson TEXT NOT NULL,
            |    status TEXT NOT NULL DEFAULT 'PENDING',
            |    createdAt INTEGER NOT NULL,
            |    decidedAt INTEGER,
            |    decidedBy TEXT
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE TABLE CalendarNudge (
            |    id TEXT NOT NULL PRIMARY KEY,
            |    organizationId TEXT NOT NULL,
            |    accountId TEXT,
            |    meetingTitle TEXT NOT NULL,
            |    startsAtEpochMs INTEGER NOT NULL,
            |    attendeesJson TEXT NOT NULL,
            |    deliveredAt INTEGER,
            |    actedAt INTEGER
            |)
            """.trimMargin(), 0)
      }
      // The three contact tables and their indexes exist only between versions 22 and 23; block 23
      // drops all of them.
      if (oldVersion <= 21 && newVersion > 21) {
        // Contacts and contact roles
        driver.execute(null, """
            |CREATE TABLE Contact (
            |    id TEXT NOT NULL PRIMARY KEY,
            |    organizationId TEXT NOT NULL,
            |    accountId TEXT,
            |    fullName TEXT NOT NULL,
            |    firstName TEXT,
            |    lastName TEXT,
            |    title TEXT,
            |    email TEXT,
            |    phone TEXT,
            |    linkedinUrl TEXT,
            |    hubspotContactId TEXT,
            |    source TEXT NOT NULL DEFAULT 'manual',
            |    status TEXT NOT NULL DEFAULT 'active',
            |    lastCallAt INTEGER,
            |    lastEmailAt INTEGER,
            |    lastActivityAt INTEGER,
            |    isChampion INTEGER NOT NULL DEFAULT 0,
            |    isDecisionMaker INTEGER NOT NULL DEFAULT 0,
            |    createdAt INTEGER NOT NULL,
            |    updatedAt INTEGER NOT NULL
            |)
            """.trimMargin(), 0)
        driver.execute(null,
            "CREATE INDEX idx_Contact_accountId ON Contact (accountId)",
            0)
        driver.execute(null,
            "CREATE INDEX idx_Contact_status ON Contact (status)",
            0)

        driver.execute(null, """
            |CREATE TABLE ContactRole (
            |    id TEXT NOT NULL PRIMARY KEY,
            |    organizationId TEXT NOT NULL,
            |    contactId TEXT NOT NULL,
            |    role TEXT NOT NULL,
            |    source TEXT NOT NULL,
            |    confidence REAL,
            |    assignedByUserId TEXT,
            |    evidenceQuote TEXT,
            |    status TEXT NOT NULL DEFAULT 'active',
            |    createdAt INTEGER NOT NULL,
            |    updatedAt INTEGER NOT NULL,
            |    FOREIGN KEY (contactId) REFERENCES Contact(id) ON DELETE CASCADE
            |)
            """.trimMargin(), 0)
        driver.execute(null,
            "CREATE INDEX idx_ContactRole_contactId ON ContactRole (contactId)",
            0)

        driver.execute(null, """
            |CREATE TABLE ContactCallMention (
            |    id TEXT NOT NULL PRIMARY KEY,
            |    organizationId TEXT NOT NULL,
            |    contactId TEXT NOT NULL,
            |    recordingInsightId TEXT NOT NULL,
            |    callOwnerId TEXT NOT NULL,
            |    callLocalId INTEGER NOT NULL,
            |    callAt INTEGER NOT NULL,
            |    rawExtractedName TEXT NOT NULL,
            |    sentiment TEXT,
            |    mentionCount INTEGER NOT NULL DEFAULT 1,
            |    confidence REAL,
            |    FOREIGN KEY (contactId) REFERENCES Contact(id) ON DELETE CASCADE
            |)
            """.trimMargin(), 0)
        driver.execute(null,
            "CREATE INDEX idx_ContactCallMention_contactId ON ContactCallMention (contactId)",
            0)
      }
      // Only the Organization table is emptied. OrganizationMember, OrganizationInvite and
      // SharedRecording rows are left as they are.
      if (oldVersion <= 22 && newVersion > 22) {
        // Clear all cached organizations
        driver.execute(null, "DELETE FROM Organization", 0)
      }
      // IF EXISTS lets each drop succeed whether or not that table is present, for instance when a
      // callback has already removed it.
      if (oldVersion <= 23 && newVersion > 23) {
        // Drop the coaching, approval, nudge and contact tables
        driver.execute(null, "DROP TABLE IF EXISTS CoachingSessionRecord", 0)
        driver.execute(null, "DROP TABLE IF EXISTS Approval", 0)
        driver.execute(null, "DROP TABLE IF EXISTS CalendarNudge", 0)
        // ContactCallMention and ContactRole both reference Contact, so they are dropped before
        // Contact itself.
        driver.execute(null, "DROP TABLE IF EXISTS ContactCallMention", 0)
        driver.execute(null, "DROP TABLE IF EXISTS ContactRole", 0)
        driver.execute(null, "DROP TABLE IF EXISTS Contact", 0)
      }
      // Existing recordings get a NULL speakerNames and a speakerNamesPendingSync of 0.
      if (oldVersion <= 24 && newVersion > 24) {
        // Speaker names on the recording row; `speakerNamesPendingSync` flags
        // rows whose edits are not yet synced.
        driver.execute(null,
            "ALTER TABLE Recording ADD COLUMN speakerNames TEXT",
            0)
        driver.execute(null,
            "ALTER TABLE Recording ADD COLUMN speakerNamesPendingSync INTEGER NOT NULL DEFAULT 0",
            0)
      }
      // Same table and index names as in create.
      if (oldVersion <= 25 && newVersion > 25) {
        // Recording attendees cache
        driver.execute(null, """
          |CREATE TABLE RecordingAttendee (
          |    localRecordingId INTEGER NOT NULL,
          |    email TEXT NOT NULL,
          |    name TEXT,
          |    role TEXT NOT NULL DEFAULT 'required',
          |    isSelf INTEGER NOT NULL DEFAULT 0,
          |    position INTEGER NOT NULL DEFAULT 0,
          |    photoUrl TEXT,
          |    syncedAt INTEGER NOT NULL,
          |    PRIMARY KEY (localRecordingId, email)
          |)
          """.trimMargin(), 0)
        driver.execute(null,
            "CREATE INDEX RecordingAttendee_recording ON RecordingAttendee(localRecordingId)",
            0)
      }
      // Both new Recording columns are nullable, so existing rows keep NULL. NoteDraft and its
      // index use IF NOT EXISTS, so this block does not fail if they already exist.
      if (oldVersion <= 26 && newVersion > 26) {
        // User-typed notes on the recording and when they were last edited
        driver.execute(null, "ALTER TABLE Recording ADD COLUMN userNotes TEXT", 0)
        driver.execute(null,
            "ALTER TABLE Recording ADD COLUMN userNotesEditedAt INTEGER",
            0)
        // Drafts of notes taken while recording
        driver.execute(null, """
            |CREATE TABLE IF NOT EXISTS NoteDraft (
            |    fileName TEXT NOT NULL PRIMARY KEY,
            |    recordingId INTEGER,
            |    title TEXT,
            |    titleSource TEXT,            -- 'user' | 'calendar' | NULL
            |    notes TEXT NOT NULL DEFAULT '',
            |    calendarEventId TEXT,
            |    folderIds TEXT,              -- JSON array of local label ids (F1), nullable
            |    state TEXT NOT NULL DEFAULT 'recording',  -- recording | saved | pending_sync
            |    createdAt INTEGER NOT NULL,
            |    updatedAt INTEGER NOT NULL
            |)
            """.trimMargin(), 0)
        driver.execute(null,
            "CREATE INDEX IF NOT EXISTS idx_notedraft_state ON NoteDraft(state)",
            0)
      }
      // The SQL comments inside these statements do not change any column or default, so the
      // resulting tables match the ones create builds. The IF NOT EXISTS clauses let this block
      // succeed even if the tables or indexes already exist.
      if (oldVersion <= 27 && newVersion > 27) {
        // Ask chat threads and their messages
        driver.execute(null, """
            |CREATE TABLE IF NOT EXISTS AskThread (
            |    id TEXT NOT NULL PRIMARY KEY,           -- uuid, same as server
            |    title TEXT NOT NULL DEFAULT '',
            |    scopeJson TEXT NOT NULL DEFAULT '{}',   -- {"range":"last_30_days","folderIds":[12]}
            |    origin TEXT NOT NULL DEFAULT 'home',    -- home | folder
            |    originFolderId INTEGER,
            |    createdAt INTEGER NOT NULL,             -- epoch ms
            |    updatedAt INTEGER NOT NULL,
            |    syncState TEXT NOT NULL DEFAULT 'LOCAL' -- LOCAL | SYNCED | PENDING_DELETE
            |)
            """.trimMargin(), 0)
        driver.execute(null,
            "CREATE INDEX IF NOT EXISTS AskThread_updatedAt ON AskThread(updatedAt DESC)",
            0)
        driver.execute(null,
            "CREATE INDEX IF NOT EXISTS AskThread_originFolder ON AskThread(originFolderId)",
            0)

        driver.execute(null, """
            |CREATE TABLE IF NOT EXISTS AskMessage (
            |    id TEXT NOT NULL PRIMARY KEY,           -- uuid, same as server
            |    threadId TEXT NOT NULL,
            |    role TEXT NOT NULL,                     -- user | assistant
            |    content TEXT NOT NULL,
            |    sourcesJson TEXT NOT NULL DEFAULT '[]', -- [{n, localRecordingId, title, dateTime, durationSec}]
            |    metaJson TEXT NOT NULL DEFAULT '{}',    -- {notesRead, notesInScope, truncated, range, folderIds}
            |    replyTo TEXT,
            |    status TEXT NOT NULL DEFAULT 'SENT',    -- SENT | LOADING | FAILED
            |    feedback TEXT,                          -- GOOD | NOT_GOOD | null
            |    createdAt INTEGER NOT NULL
            |)
            """.trimMargin(), 0)
        driver.execute(null,
            "CREATE INDEX IF NOT EXISTS AskMessage_thread ON AskMessage(threadId, createdAt)",
            0)
      }
      // One fetch time per recordingId, as in create.
      if (oldVersion <= 28 && newVersion > 28) {
        // Tracks when each recording's transcript was fetched
        driver.execute(null, """
            |CREATE TABLE TranscriptFetch (
            |    recordingId INTEGER NOT NULL PRIMARY KEY,
            |    fetchedAt INTEGER NOT NULL
            |)
            """.trimMargin(), 0)
      }
      // Both columns are nullable with no default, so every existing recording reads NULL for
      // them.
      if (oldVersion <= 29 && newVersion > 29) {
        // Add transcribedSeconds and partialReason columns to Recording table
        driver.execute(null,
            "ALTER TABLE Recording ADD COLUMN transcribedSeconds INTEGER",
            0)
        driver.execute(null,
            "ALTER TABLE Recording ADD COLUMN partialReason TEXT",
            0)
      }
      // viewed starts at 0 for every new row. Existing databases have no shared notes until rows
      // are written.
      if (oldVersion <= 30 && newVersion > 30) {
        driver.execute(null, """
            |CREATE TABLE SharedWithMeNote (
            |    shareId TEXT NOT NULL PRIMARY KEY,
            |    title TEXT,
            |    sharedByName TEXT NOT NULL,
            |    sharedAt INTEGER NOT NULL,
            |    dateTime INTEGER,
            |    durationSeconds INTEGER,
            |    viewed INTEGER NOT NULL DEFAULT 0
            |)
            """.trimMargin(), 0)
      }
      // The last step, taking version 31 to 32, which matches Schema.version. Existing custom
      // prompts get isFavourite 0.
      if (oldVersion <= 31 && newVersion > 31) {
        driver.execute(null,
            "ALTER TABLE CustomPrompt ADD COLUMN isFavourite INTEGER NOT NULL DEFAULT 0", 0)
      }
    }
  }
}

package com.peldedex.zentetro.data.remote

import io.github.jan.supabase.postgrest.query.Columns

/**
 * Page size for the unbounded "all recordings" query.
 */
private const val ALL_RECORDINGS_PAGE_SIZE: Int = 100

/** Typed column selection for recording list/detail queries. */
internal val LIST_COLUMNS = Columns.list(
    "id",
    "file_name",
    "user_id",
    "local_recording_id",
    "date_time",
    "duration",
    "display_name",
    "transcription_status",
    "retry_count",
    "note_type",
    "text_content",
    "transcription_progress",
    "share_link_exists",
    "audio_deleted_at",
    "speaker_names",
    "user_notes",
    "updated_at",
    "transcribed_seconds",
    "partial_reason"
)

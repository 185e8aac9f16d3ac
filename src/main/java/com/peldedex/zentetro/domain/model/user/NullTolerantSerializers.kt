package com.peldedex.zentetro.domain.model.user

import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.domain.model.TranscriptStatus
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A String column that the server may send as null: a null reads as [fallback], any other value
 * as is. Encoding writes the value unchanged.
 */
@OptIn(ExperimentalSerializationApi::class)
abstract class NullTolerantStringSerializer(name: String, private val fallback: String) : KSerializer<String> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(name, PrimitiveKind.STRING)

    /**
     * decodeNotNullMark only peeks; the null must still be consumed with decodeNull, or the
     * decoder is left on it.
     */
    override fun deserialize(decoder: Decoder): String =
        if (decoder.decodeNotNullMark()) decoder.decodeString() else decoder.decodeNull().let { fallback }

    /**
     * Null is never written, so a round trip turns a server null into the fallback.
     */
    override fun serialize(encoder: Encoder, value: String) = encoder.encodeString(value)
}

/** `transcription_status`; null reads as uploading, the field's default. */
object NullTolerantTranscriptionStatusSerializer :
    NullTolerantStringSerializer("NullTolerantTranscriptionStatus", TranscriptStatus.UPLOADING.status)

/** `note_type`; null reads as the audio type. */
object NullTolerantNoteTypeSerializer : NullTolerantStringSerializer("NullTolerantNoteType", NoteType.AUDIO.type)

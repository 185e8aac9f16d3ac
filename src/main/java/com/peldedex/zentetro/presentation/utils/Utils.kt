package com.peldedex.zentetro.presentation.utils

import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.round

/**
 * Shortens text for previews to at most 30 characters plus "..."; with includeTimestamp, only the
 * first "[mm:ss --> mm:ss min]:" style prefix is dropped.
 */
fun shortenText(text: String, includeTimestamp: Boolean): String {
    var modifiedText = text

    if (includeTimestamp) {
        // Remove the leading timestamp prefix using a regular expression
        val regex = """\[\d{2}:\d{2} --> \d{2}:\d{2} (hr|min)]:\s*""".toRegex()
        modifiedText = regex.replaceFirst(modifiedText, "").trim()
    }

    // Take the first 30 characters and append ellipsis if longer than 30
    return if (modifiedText.length > 30) {
        "${modifiedText.take(30)}..."
    } else {
        modifiedText
    }
}

/**
 * Blocks the calling thread until the resource string loads, so this must not be called on a
 * thread that the load itself depends on.
 */
fun getStringOutsideComposable(stringResource: StringResource, vararg formatArgs: Any): String {
    return runBlocking {
        if (formatArgs.isNotEmpty()) {
            getString(stringResource, *formatArgs)
        } else {
            getString(stringResource)
        }
    }
}

/**
 * Extension form of [getStringOutsideComposable], for `Res.string.x.getStringOutsideComposable()`.
 * The named argument keeps the call on the top-level function instead of this extension; the JVM
 * name keeps the two apart in bytecode, where both take (StringResource, Object[]).
 */
@JvmName("getStringOutsideComposableOf")
fun StringResource.getStringOutsideComposable(vararg formatArgs: Any): String =
    getStringOutsideComposable(stringResource = this, formatArgs = formatArgs)

fun formatFileSize(bytes: Long): String {
    // Zero and negative sizes return early because log10 of them is undefined.
    if (bytes <= 0) return "0 B"

    val units = arrayOf("B", "KB", "MB", "GB", "TB")
    // Picks the 1024-based unit, e.g. 1536 bytes gives log10(1536)/log10(1024) ≈ 1.06, so the unit
    // is KB.
    val digitGroups = (log10(bytes.toDouble()) / log10(1024.0)).toInt()

    // For 1536 bytes this is 1536 / 1024 = 1.5, which is printed as "1.5 KB".
    val size = bytes / 1024.0.pow(digitGroups)
    val roundedSize = round(size * 100) / 100 // Round to 2 decimal places

    return "$roundedSize ${units[digitGroups]}"
}

suspend fun readResourceBytes(resourcePath: String): ByteArray {
    // Returns a generated WAV file; resourcePath is not read
    return runBlocking { createWelcomeWavFile() }
}

// Helper function to create a WAV file ByteArray
private fun createWelcomeWavFile(): ByteArray {
    // WAV file structure for a simple sound
    val header = ByteArray(44) // WAV header size

    // RIFF chunk descriptor
    "RIFF".encodeToByteArray().copyInto(header, 0)
    // The header's size field holds the file length, here 44 header bytes plus 1000 data bytes.
    val fileSize = 1044 // 44 + 1000 audioData length
    intToByteArray(fileSize).copyInto(header, 4, 0, 4)
    "WAVE".encodeToByteArray().copyInto(header, 8)

    // "fmt " subchunk
    "fmt ".encodeToByteArray().copyInto(header, 12)
    val subchunk1Size = 16
    intToByteArray(subchunk1Size).copyInto(header, 16, 0, 4)
    val audioFormat = 1 // PCM
    shortToByteArray(audioFormat.toShort()).copyInto(header, 20, 0, 2)
    val numChannels = 1 // Mono
    shortToByteArray(numChannels.toShort()).copyInto(header, 22, 0, 2)
    val sampleRate = 16000 // 16 kHz
    intToByteArray(sampleRate).copyInto(header, 24, 0, 4)
    // The factor 2 is the bytes per sample, which follows from bitsPerSample = 16.
    val byteRate = sampleRate * numChannels * 2
    intToByteArray(byteRate).copyInto(header, 28, 0, 4)
    val blockAlign = numChannels * 2
    shortToByteArray(blockAlign.toShort()).copyInto(header, 32, 0, 2)
    val bitsPerSample = 16
    shortToByteArray(bitsPerSample.toShort()).copyInto(header, 34, 0, 2)

    // "data" subchunk
    "data".encodeToByteArray().copyInto(header, 36)
    val dataSize = 1000 // Example size of the data
    intToByteArray(dataSize).copyInto(header, 40, 0, 4)

    // Dummy audio data (1000 bytes)
    val audioData = ByteArray(1000) { it.toByte() }

    // Combine header and data
    return header + audioData
}

/**
 * WAV fields are little-endian, so the lowest byte is written first.
 */
private fun intToByteArray(value: Int): ByteArray {
    return byteArrayOf(
        (value and 0xFF).toByte(),
        ((value shr 8) and 0xFF).toByte(),
        ((value shr 16) and 0xFF).toByte(),
        ((value shr 24) and 0xFF).toByte()
    )
}

private fun shortToByteArray(value: Short): ByteArray {
    return byteArrayOf(
        (value.toInt() and 0xFF).toByte(),
        ((value.toInt() shr 8) and 0xFF).toByte()
    )
}

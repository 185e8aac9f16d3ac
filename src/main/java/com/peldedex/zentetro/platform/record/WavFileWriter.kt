package com.peldedex.zentetro.platform.record

import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Minimal PCM WAV file writer. Writes the 44-byte header up front, then
 * patches only the `RIFF`chunk size and `data`chunk size fields in place
 * on [close].
 *
 * @param file        The `.wav` file to write.
 * @param sampleRate  Sample rate in Hz.
 * @param channels    Number of audio channels (1 = mono).
 * @param bitsPerSample Bits per sample (16 is standard).
 */
internal class WavFileWriter(
    file: File,
    sampleRate: Int,
    channels: Int,
    bitsPerSample: Int
) {
    /**
     * Opened in "rw" mode, so an existing file is reused and its bytes are not truncated first;
     * the header is overwritten from offset 0.
     */
    private val raf = RandomAccessFile(file, "rw")
    private var dataBytes = 0L  // running total of PCM bytes written so far

    init {
        // Example: 16000 Hz, mono, 16-bit gives 16000 * 1 * 16 / 8 = 32000 bytes per second.
        val byteRate = sampleRate * channels * bitsPerSample / 8
        // Bytes per sample frame across all channels, e.g. 2 channels at 16 bits = 4.
        val blockAlign = channels * bitsPerSample / 8

        // The fields below must total exactly 44 bytes in this order, because close() patches
        // fixed offsets 4 and 40.
        raf.write("RIFF".toByteArray())   // ChunkID
        raf.write(littleEndianInt(0))     // ChunkSize – placeholder; patched in close()
        raf.write("WAVE".toByteArray())   // Format
        raf.write("fmt ".toByteArray())   // Subchunk1ID
        raf.write(littleEndianInt(16))    // Subchunk1Size: size of `fmt` chunk contents
        raf.write(littleEndianShort(1))   // AudioFormat: 1 = PCM (uncompressed)
        raf.write(littleEndianShort(channels.toShort()))
        raf.write(littleEndianInt(sampleRate))
        raf.write(littleEndianInt(byteRate))
        raf.write(littleEndianShort(blockAlign.toShort()))
        raf.write(littleEndianShort(bitsPerSample.toShort()))
        raf.write("data".toByteArray())   // Subchunk2ID
        raf.write(littleEndianInt(0))     // Subchunk2Size – placeholder; patched in close()
        // PCM sample data continues from here in writeSamples().
    }

    /**
     * Appends [length] bytes from [data] (starting at offset 0) to the file's
     * PCM data section. Call repeatedly for each captured audio chunk.
     */
    fun writeSamples(data: ByteArray, length: Int) {
        // length must not exceed data.size; only the first length bytes are written.
        raf.write(data, 0, length)
        dataBytes += length
    }

    /**
     * Patches the `RIFF`chunk size and `data`chunk size header fields to
     * reflect the actual amount of PCM data written, then closes the file.
     * Must be called exactly once, after the last [writeSamples] call.
     */
    fun close() {
        // Read before seeking, so it counts the 44 header bytes plus all samples written.
        val fileSize = raf.length()

        // Patch the RIFF ChunkSize field (bytes 4..7): total file size minus the
        // 8-byte "RIFF" identifier + size field themselves.
        raf.seek(4)
        // Example: 32000 data bytes give a 32044-byte file and a ChunkSize of 32036. Sizes past
        // Int.MAX_VALUE would wrap when converted with toInt().
        raf.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((fileSize - 8).toInt()).array())

        // Patch the data Subchunk2Size field (bytes 40..43 in a 44-byte header,
        // i.e. placed right after the 36-byte preceding header portion).
        raf.seek(40)
        // dataBytes is a Long, but the field holds only 32 bits, so toInt() truncates any total
        // over 2 GiB.
        raf.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(dataBytes.toInt()).array())

        raf.close()
    }

    private fun littleEndianInt(value: Int): ByteArray =
        ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array()

    private fun littleEndianShort(value: Short): ByteArray =
        ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(value).array()
}

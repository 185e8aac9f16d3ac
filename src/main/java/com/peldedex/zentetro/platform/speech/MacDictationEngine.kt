package com.peldedex.zentetro.platform.speech

import io.github.aakira.napier.Napier
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/**
 * Dictation on macOS, backed by the `SpeechDictation` helper process.
 *
 * The helper is started with the requested locale and reports events as lines on stdout, which are
 * parsed with [parseDictationLine]. Writing "stop" to its stdin asks it to finish; when the flow is
 * closed its stdin is closed and the process is destroyed.
 */
class MacDictationEngine(
    private val binary: File,
) : DictationEngine {

    /**
     * Volatile because finish() may run on another thread than the flow that sets and clears it.
     */
    @Volatile
    private var process: Process? = null

    override fun listen(languageTag: String): Flow<DictationEvent> = callbackFlow {
        val proc = try {
            // Restores the execute bit, which a copied or unpacked file may have lost; a failure
            // surfaces from start().
            if (!binary.canExecute()) {
                binary.setExecutable(true)
            }
            ProcessBuilder(binary.absolutePath, "--locale", languageTag).start()
        } catch (e: Exception) {
            Napier.e("$NAME failed to start", e)
            trySend(DictationEvent.Failed(DictationFailure.Unavailable))
            close()
            return@callbackFlow
        }
        process = proc

        // Drain stderr into the debug log.
        launch(Dispatchers.IO) {
            proc.errorStream.bufferedReader().forEachLine { Napier.d("$NAME: $it") }
        }

        launch(Dispatchers.IO) {
            var heardFromHelper = false
            // Blocks until the helper closes stdout; unparseable lines are skipped and do not
            // count as output.
            proc.inputStream.bufferedReader().forEachLine { line ->
                parseDictationLine(line)?.let {
                    heardFromHelper = true
                    trySend(it)
                }
            }
            val exit = proc.waitFor()
            // Output from the helper counts as heard even if the exit code is non-zero, so a late
            // crash is not reported as unavailable.
            if (exit != 0 && !heardFromHelper) {
                // A non-zero exit without any parsed output is reported as unavailable.
                Napier.e("$NAME exited with $exit before any output")
                trySend(DictationEvent.Failed(DictationFailure.Unavailable))
            }
            close()
        }

        // Runs when the collector cancels or either close() call above ends the flow, so the
        // helper never outlives its flow.
        awaitClose {
            process = null
            runCatching { proc.outputStream.close() } // close the helper's stdin
            proc.destroy()                            // then terminate the process
        }
    }.flowOn(Dispatchers.IO)

    override fun finish() {
        // Null before the helper starts or after the flow closes, so finish() then does nothing.
        val proc = process ?: return
        // Write failures are ignored, since the helper may already have exited and closed its
        // stdin.
        runCatching {
            proc.outputStream.write("stop\n".toByteArray())
            proc.outputStream.flush()
        }
    }

    companion object {
        private const val NAME = "SpeechDictation"

        /** The helper on a macOS desktop, or null when it is missing (non-macOS, or not bundled). */
        fun createOrNull(): MacDictationEngine? {
            val isMacOS = System.getProperty("os.name").lowercase().contains("mac")
            if (!isMacOS) return null
            val binary = binaryFile() ?: return null
            return MacDictationEngine(binary)
        }

        private fun binaryFile(): File? {
            // When the resources dir property is set, the helper lives at <dir>/macos/SpeechDictation.
            // Otherwise fall back to the source-tree location.
            val resourcesDir = System.getProperty("compose.application.resources.dir")
            if (resourcesDir != null) {
                val candidate = File(resourcesDir, "macos/SpeechDictation")
                // A missing file under the resources dir falls through to the source-tree paths
                // instead of returning null.
                if (candidate.exists()) return candidate
            }
            // Relative to the repo root, or to the module dir.
            return listOf(
                "composeApp/src/desktopMain/appResources/macOS/macos/SpeechDictation",
                "src/desktopMain/appResources/macOS/macos/SpeechDictation",
            ).map(::File).firstOrNull(File::exists)
        }
    }
}

package com.peldedex.zentetro.platform.record

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.peldedex.zentetro.domain.UserSession
import com.peldedex.zentetro.domain.model.notes.USER_NOTES_MAX_CHARS
import com.peldedex.zentetro.domain.model.notes.capUserNotes
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.record.Registration
import com.peldedex.zentetro.domain.usecase.features.record.FinalizeRecordingUseCase
import com.peldedex.zentetro.presentation.ui.features.meetingwidget.MeetingWidgetContract
import com.peldedex.zentetro.presentation.ui.features.meetingwidget.MeetingWidgetViewModel
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract
import com.peldedex.zentetro.presentation.ui.features.record.RecordViewModel
import com.peldedex.zentetro.presentation.ui.features.record.component.sheet.NotesEditor
import com.peldedex.zentetro.presentation.ui.features.record.notes.CaptureStage
import com.peldedex.zentetro.testing.ScratchApp
import com.peldedex.zentetro.testing.fake
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import javax.sound.sampled.AudioSystem
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The record job: captured PCM becomes a WAV file that Java Sound reads back, and saving it
 * registers the local row and uploads only a newly created one; while recording, the view model's
 * timer counts the seconds that the sheet's stages and the plan caps rest on.
 */
class RecordJobTest {

    /** A [RecordRepository] whose calls are answered by [answer] (method name, arguments). */
    private fun repository(answer: (String, Array<Any?>) -> Any?): RecordRepository = fake(answer)

    @Test
    fun `captured chunks make a WAV file with patched sizes`() {
        val file = File.createTempFile("take", ".wav").apply { deleteOnExit() }
        val writer = WavFileWriter(file, sampleRate = 44100, channels = 1, bitsPerSample = 16)
        // Two capture chunks; only the first 1000 bytes of the second are used.
        writer.writeSamples(ByteArray(4096) { (it % 50).toByte() }, 4096)
        writer.writeSamples(ByteArray(4096), 1000)
        writer.close()

        assertEquals(44L + 5096, file.length())
        val format = AudioSystem.getAudioFileFormat(file)
        assertEquals(44100f, format.format.sampleRate)
        assertEquals(1, format.format.channels)
        assertEquals(16, format.format.sampleSizeInBits)
        assertEquals(5096L / 2, format.frameLength.toLong())
    }

    @Test
    fun `saving uploads a newly registered take once and looks up an existing one`() {
        val uploaded = mutableListOf<Int>()
        fun finalize(registration: Registration?, lookedUpId: Int?): Int? {
            val repo = repository { name, args ->
                when (name) {
                    "registerLocalRecording" -> registration
                    "pushAndUpload" -> uploaded.add(args[0] as Int).let { Unit }
                    "updateRecordings" -> Unit
                    "getRecordingIdByFileName" -> lookedUpId
                    else -> error("unexpected $name")
                }
            }
            return runBlocking { FinalizeRecordingUseCase(repo, waitMillis = 10)("rec_1.wav").getOrThrow() }
        }

        assertEquals(7, finalize(Registration(7, created = true), lookedUpId = null))
        assertEquals(7, finalize(Registration(7, created = false), lookedUpId = null))
        assertEquals(listOf(7), uploaded)
        // A file too short to register falls back to the row found after the rescan.
        assertEquals(3, finalize(null, lookedUpId = 3))
    }

    @Test
    fun `the meeting widget's take becomes a note when it stops`() {
        val app = ScratchApp("widget")
        val savedUser = UserSession.userId
        // The recordings folder is the signed-in user's.
        UserSession.userId = "user-1"
        try {
            val koin = app.start()
            val vm = koin.get<MeetingWidgetViewModel>()
            vm.setEvent(MeetingWidgetContract.Event.StartClicked)
            val deadline = System.currentTimeMillis() + 10_000
            while (vm.currentState.phase != MeetingWidgetContract.Phase.Recording && System.currentTimeMillis() < deadline) Thread.sleep(100)
            Thread.sleep(2500)
            vm.setEvent(MeetingWidgetContract.Event.StopClicked)
            val take = File(koin.get<AudioRecordingManager>().folderPath).listFiles()!!.single().name
            val repository = koin.get<RecordRepository>()
            var id: Int? = null
            while (id == null && System.currentTimeMillis() < deadline + 10_000) {
                Thread.sleep(200)
                id = runBlocking { repository.getRecordingIdByFileName(take) }
            }
            assertNotNull(id)
        } finally {
            UserSession.userId = savedUser
            app.close()
        }
    }

    @Test
    fun `the recording timer counts the take's seconds and moves the sheet past its consent stage`() {
        val app = ScratchApp("record")
        try {
            val vm = app.start().get<RecordViewModel>()
            vm.startTimer(newRecording = true)
            val deadline = System.currentTimeMillis() + 10_000
            while ((vm.currentState.recordedSeconds < 3 || vm.currentState.captureStage == CaptureStage.CONSENT) &&
                System.currentTimeMillis() < deadline
            ) Thread.sleep(100)
            vm.screenModelScope.cancel()
            assertTrue(vm.currentState.recordedSeconds >= 3)
            assertEquals(CaptureStage.CANCEL_WINDOW, vm.currentState.captureStage)
        } finally {
            app.close()
        }
    }

    @Test
    fun `a second quick save of the same take finishes it once`() {
        val app = ScratchApp("save")
        try {
            val vm = app.start().get<RecordViewModel>()
            val homes = AtomicInteger()
            vm.screenModelScope.launch {
                vm.uiEffect.collect { if (it == RecordContract.Effect.NavigateToHomeScreen) homes.incrementAndGet() }
            }
            vm.saveRecording()
            vm.saveRecording()
            val deadline = System.currentTimeMillis() + 10_000
            while (homes.get() == 0 && System.currentTimeMillis() < deadline) Thread.sleep(100)
            Thread.sleep(2000)
            vm.screenModelScope.cancel()
            assertEquals(1, homes.get())
        } finally {
            app.close()
        }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `the notes editor shows the notes as capped, though the user typed that text before`() = runComposeUiTest {
        var notes by mutableStateOf("")
        // The sheet's session caps the notes the same way.
        setContent { NotesEditor(notes, { notes = it.capUserNotes() }) }
        val full = "n".repeat(USER_NOTES_MAX_CHARS)
        onNode(hasSetTextAction()).performTextInput(full)
        onNode(hasSetTextAction()).performTextInput("!")
        onNode(hasSetTextAction()).assertTextEquals(full)
    }
}

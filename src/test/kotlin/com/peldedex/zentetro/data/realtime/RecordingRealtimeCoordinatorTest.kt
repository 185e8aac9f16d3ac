package com.peldedex.zentetro.data.realtime

import com.peldedex.zentetro.data.remote.UserRecordingsApi
import com.peldedex.zentetro.data.remote.UserRecordingsApiImpl
import com.peldedex.zentetro.domain.model.realtime.RecordingStatusSnapshot
import com.peldedex.zentetro.domain.model.user.UserRecording
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.testing.fake
import com.peldedex.zentetro.testing.inMemoryDatabase
import com.peldedex.zentetro.testing.offlineRecordRepository
import io.github.jan.supabase.annotations.SupabaseInternal
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.realtime.Realtime
import io.github.jan.supabase.realtime.websocket.RealtimeWebsocket
import io.github.jan.supabase.realtime.websocket.RealtimeWebsocketFactory
import kotlin.test.Test
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

class RecordingRealtimeCoordinatorTest {
    /**
     * Every call on this fake fails the test with the method's name, so only the dependencies
     * passed by name may be touched on this path.
     */
    private inline fun <reified T : Any> unused(): T = fake { name, _ -> error("unexpected call $name") }

    @OptIn(SupabaseInternal::class)
    @Test
    fun aServerStatusReachesTheLocalRowWhileTheRealtimeSocketNeverConnects() = runBlocking {
        // The realtime socket's connect never finishes, as with a server that can't be reached.
        val client = createSupabaseClient("http://127.0.0.1:9", "anon") {
            install(Postgrest)
            install(Realtime) {
                websocketFactory = object : RealtimeWebsocketFactory {
                    // awaitCancellation suspends until the scope is cancelled, so the socket never
                    // opens and only polling can bring the status in.
                    override suspend fun create(url: String): RealtimeWebsocket = awaitCancellation()
                }
            }
        }
        val taken = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        val server = UserRecording(
            id = 7, fileName = "take.wav", userId = "user-1", localRecordingId = 1, dateTime = taken, duration = 17,
            displayName = null, transcriptionStatus = "Completed", transcriptionProgress = 100,
        )
        // Everything goes to the real API except the two status reads, which answer at once
        // without touching the network.
        val api = object : UserRecordingsApi by UserRecordingsApiImpl(client, CoroutineScope(Dispatchers.IO)) {
            override suspend fun getRecordingStatusByLocalId(userId: String, localRecordingId: Int) =
                RecordingStatusSnapshot(1, "Completed", 100)
            override suspend fun getRecordingByLocalId(userId: String, localRecordingId: Int) = server
        }
        val signedIn = object : GetUserIdUseCase(client, Dispatchers.IO) {
            override suspend fun block(param: Unit): String? = "user-1"
        }
        val db = inMemoryDatabase()
        val repository = offlineRecordRepository(db, client, unused(), unused(), unused(), unused(), getUserId = signedIn, api = api)
        // The local row starts as Uploading; the stubbed snapshot is the only place Completed can
        // come from.
        db.recordingQueries.insertRecording(
            1, "take.wav", "take", 17.0, taken, null, "Uploading", 0, "audio", null, 0, false, 7, null, false, null, null,
        )
        val scope = CoroutineScope(Dispatchers.IO)
        // A 200 ms interval with no jitter gives regular polls, so several fit inside the 5 s wait
        // below.
        val coordinator = RecordingRealtimeCoordinator(repository, scope, pollIntervalMillis = 200, pollJitterMillis = 0)

        coordinator.acquire("home")

        // Checks the local row every 50 ms and fails with a timeout if Completed hasn't arrived
        // within 5 s.
        withTimeout(5_000) {
            while (repository.getRecording(1).getOrThrow()!!.transcriptionStatus != "Completed") delay(50)
        }
        // The coordinator's scope is not a child of runBlocking, so its poll loop keeps running
        // until it is cancelled here.
        scope.cancel()
    }
}

package com.peldedex.zentetro.domain.usecase.features.usage

import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.usage.FeatureAccessResult
import com.peldedex.zentetro.domain.model.usage.FeatureGate
import com.peldedex.zentetro.domain.model.usage.UsageCounterState
import com.peldedex.zentetro.domain.model.usage.UsageCounterType
import com.peldedex.zentetro.domain.repository.local.usage.AiPoweredRecordingRepository
import com.peldedex.zentetro.domain.repository.local.usage.UsageRepository
import com.peldedex.zentetro.testing.fake
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking

class CheckFeatureAccessUseCaseTest {

    /**
     * Period bounds are fixed; the cases vary only used and limit.
     */
    private fun counter(type: UsageCounterType, used: Double, limit: Double) =
        UsageCounterState(type, used, limit, periodStart = 1_000L, periodEnd = 2_000L)

    private fun check(
        gate: FeatureGate,
        subscribed: Boolean = false,
        counters: List<UsageCounterState> = emptyList(),
        aiPoweredAlready: Boolean = false,
    ): FeatureAccessResult {
        // Each fake answers only the call the use case is expected to make; any other call fails
        // with its name.
        val billing = fake<IBillingRepository> { name, _ ->
            if (name == "isSubscribed") MutableStateFlow(subscribed) else error("unexpected $name")
        }
        val usage = fake<UsageRepository> { name, args ->
            if (name == "getCounter") counters.firstOrNull { it.counterType == args[0] } else error("unexpected $name")
        }
        val aiPowered = fake<AiPoweredRecordingRepository> { name, _ ->
            if (name == "isRecordingAiPowered") aiPoweredAlready else error("unexpected $name")
        }
        // None of these gates may touch the database.
        val database = fake<ZenteTroDatabase> { name, _ -> error("unexpected $name") }
        // Unconfined keeps the work on runBlocking's thread with no dispatch.
        val useCase = CheckFeatureAccessUseCase(billing, usage, aiPowered, database, Dispatchers.Unconfined)
        return runBlocking { useCase(gate).getOrThrow() }
    }

    @Test
    fun `recording minutes must cover the estimated length`() {
        val minutes = listOf(counter(UsageCounterType.RECORDING_MINUTES, used = 55.0, limit = 60.0))
        // 55 used plus 5 estimated reaches the limit of 60 exactly and is still allowed; 55 plus
        // 10 goes over and reports the counter's values.
        assertEquals(FeatureAccessResult.Allowed, check(FeatureGate.StartRecording(5.0), counters = minutes))
        assertEquals(
            FeatureAccessResult.LimitReached(UsageCounterType.RECORDING_MINUTES, 55.0, 60.0),
            check(FeatureGate.StartRecording(10.0), counters = minutes),
        )
        // Without a tracked counter nothing is limited.
        assertEquals(FeatureAccessResult.Allowed, check(FeatureGate.StartRecording(10.0)))
    }

    @Test
    fun `ai powered recordings are limited for free users only and counted once per recording`() {
        val used = listOf(counter(UsageCounterType.AI_POWERED_RECORDINGS, used = 3.0, limit = 3.0))
        // With 3 of 3 used, a recording not yet counted is refused.
        assertEquals(
            FeatureAccessResult.AiRecordingLimitReached(3.0, 3.0),
            check(FeatureGate.AiPoweredRecording(7L), counters = used),
        )
        // A recording already counted stays allowed at the limit, so it is never charged twice.
        assertEquals(
            FeatureAccessResult.Allowed,
            check(FeatureGate.AiPoweredRecording(7L), counters = used, aiPoweredAlready = true),
        )
        // A subscriber passes despite the full counter.
        assertEquals(FeatureAccessResult.Allowed, check(FeatureGate.AiPoweredRecording(7L), subscribed = true, counters = used))
    }

    @Test
    fun `pro-only features need a subscription`() {
        // Without a subscription these are refused whatever the counters say; the string names the
        // refused feature.
        assertEquals(FeatureAccessResult.ProRequired("export_pdf"), check(FeatureGate.ExportPdf))
        assertEquals(FeatureAccessResult.ProRequired("speaker_id"), check(FeatureGate.SpeakerIdentification))
        assertEquals(FeatureAccessResult.Allowed, check(FeatureGate.ExportPdf, subscribed = true))
    }
}

package com.peldedex.zentetro.presentation.ui.features.uploadaudio

import com.peldedex.zentetro.domain.model.usage.PlanLimits
import com.peldedex.zentetro.domain.model.usage.PlanTier
import com.peldedex.zentetro.domain.model.usage.UsageCounterType
import kotlin.test.Test
import kotlin.test.assertEquals

/** The import job's duration gate and the usage an accepted import is charged. */
class ImportJobTest {

    private fun verdict(seconds: Double, limits: PlanLimits) =
        importDurationVerdict(seconds, limits, freeMaxSeconds = 1800, premiumMaxSeconds = 7200)

    @Test
    fun `duration gate per plan`() {
        // Exactly the free maximum of 1800 s passes, and one second more does not.
        assertEquals(ImportDurationVerdict.Ok, verdict(1800.0, PlanLimits(PlanTier.FREE)))
        // The verdict carries the exceeded cap, in seconds.
        assertEquals(ImportDurationVerdict.OverFreeFileCap(1800), verdict(1801.0, PlanLimits(PlanTier.FREE)))
        // A plan's own fileCapSeconds, here 600, takes the place of freeMaxSeconds.
        assertEquals(ImportDurationVerdict.OverFreeFileCap(600), verdict(700.0, PlanLimits(PlanTier.TRIAL_EXHAUSTED, fileCapSeconds = 600)))
        // A trial is judged against its remaining 300 s.
        assertEquals(
            ImportDurationVerdict.OverTrialBudget(300),
            verdict(400.0, PlanLimits(PlanTier.TRIAL, trialRemainingSeconds = 300)),
        )
        // Over the overall maximum is a plain reject for every plan, Pro included.
        assertEquals(ImportDurationVerdict.OverMaxFileLength, verdict(7201.0, PlanLimits(PlanTier.PRO)))
        assertEquals("free_file_cap", ImportDurationVerdict.OverFreeFileCap(1800).upgradeLimitKey)
    }

    @Test
    fun `an import is charged once plus its minutes`() {
        // 90 s is charged as one import plus 1.5 minutes.
        assertEquals(
            listOf(UsageCounterType.AUDIO_IMPORTS to 1.0, UsageCounterType.RECORDING_MINUTES to 1.5),
            importUsageCharges(90.0, UsageCounterType.AUDIO_IMPORTS),
        )
        // Zero seconds adds no minutes entry at all.
        assertEquals(listOf(UsageCounterType.AUDIO_IMPORTS to 1.0), importUsageCharges(0.0, UsageCounterType.AUDIO_IMPORTS))
    }
}

package com.peldedex.zentetro.domain.model.usage

import kotlin.test.Test
import kotlin.test.assertEquals

class PlanLimitsRulesTest {

    @Test
    fun `a free server plan turns pro only for a subscribed user`() {
        // With no server read, the subscription flag alone decides the tier.
        assertEquals(PlanTier.FREE, effectivePlanLimits(null, isSubscribed = false).tier)
        assertEquals(PlanTier.PRO, effectivePlanLimits(null, isSubscribed = true).tier)
        assertEquals(PlanTier.FREE, effectivePlanLimits(PlanLimits(PlanTier.FREE, 1800), false).tier)
        assertEquals(PlanTier.PRO, effectivePlanLimits(PlanLimits(PlanTier.FREE, 1800), true).tier)
        // A trial read is kept as it is, subscribed or not.
        assertEquals(PlanTier.TRIAL, effectivePlanLimits(PlanLimits(PlanTier.TRIAL), true).tier)
    }

    @Test
    fun `free recordings stop at the smaller of the file cap and the monthly remainder`() {
        val free = PlanLimits(PlanTier.FREE, fileCapSeconds = 1800)
        // 600 s left this month is below the 1800 s file cap, so the month binds; with 5000 s left
        // the file cap binds instead.
        assertEquals(RecordingCap(600, CapReason.FREE_MONTHLY), recordingCapFor(free, 600, 1200, 10800))
        assertEquals(RecordingCap(1800, CapReason.FREE_FILE), recordingCapFor(free, 5000, 1200, 10800))
        // Without a server file cap the caller's free default applies.
        assertEquals(RecordingCap(1200, CapReason.FREE_FILE), recordingCapFor(PlanLimits(PlanTier.FREE), 5000, 1200, 10800))
        // A negative remainder clamps to a cap of 0, never a negative one.
        assertEquals(RecordingCap(0, CapReason.FREE_MONTHLY), recordingCapFor(free, -30, 1200, 10800))
    }

    @Test
    fun `trial budget binds below the trial file cap`() {
        assertEquals(
            RecordingCap(300, CapReason.TRIAL_BUDGET),
            recordingCapFor(PlanLimits(PlanTier.TRIAL, trialRemainingSeconds = 300), 0, 1800, 10800),
        )
        // With no trial budget the cap is 10800 even though the last argument is 3600.
        assertEquals(
            RecordingCap(10800, CapReason.TRIAL_FILE),
            recordingCapFor(PlanLimits(PlanTier.TRIAL), 0, 1800, 3600),
        )
    }

    @Test
    fun `the over-limit tick reports the first crossing once and never for hard caps`() {
        val soft = RecordingCap(60, CapReason.FREE_MONTHLY)
        // 58 to 59 stays under 60; 59 to 60 reaches it and is the only CROSSED; each later tick is
        // OVER.
        assertEquals(OverLimitTick.NONE, overLimitTick(soft, 58, 59))
        assertEquals(OverLimitTick.CROSSED, overLimitTick(soft, 59, 60))
        assertEquals(OverLimitTick.OVER, overLimitTick(soft, 60, 61))
        // A PRO_FILE cap reaching 60 gives NONE: hard caps never report a crossing.
        assertEquals(OverLimitTick.NONE, overLimitTick(RecordingCap(60, CapReason.PRO_FILE), 59, 60))
    }
}

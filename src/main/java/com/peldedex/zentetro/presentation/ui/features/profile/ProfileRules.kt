package com.peldedex.zentetro.presentation.ui.features.profile

import com.peldedex.zentetro.presentation.ui.features.onboarding.OnboardingContract.PainPoint
import com.peldedex.zentetro.presentation.ui.features.onboarding.OnboardingContract.UseCase
import com.peldedex.zentetro.presentation.ui.features.onboarding.OnboardingContract.UserPersona
import unnamed.UserAppPreference

/** Pure rules for the editable "about you" answers. */
object ProfileRules {

    /**
     * The cap applies to each kept free-text answer, after trimming.
     */
    const val OTHER_MAX_LENGTH = 120

    /**
     * Keep an open free-text answer only while its option is actually the
     * current selection; a kept answer is trimmed and capped in length.
     */
    fun normalise(a: ProfileContract.Answers): ProfileContract.Answers = a.copy(
        personaOther   = if (a.persona   == UserPersona.OTHER) clean(a.personaOther)   else "",
        useCaseOther   = if (a.useCase   == UseCase.OTHER)     clean(a.useCaseOther)   else "",
        painPointOther = if (a.painPoint == PainPoint.OTHER)   clean(a.painPointOther) else "",
    )

    /** Seed the editor from what was saved. Unknown values fall back to null. */
    fun fromStored(p: UserAppPreference): ProfileContract.Answers = ProfileContract.Answers(
        persona            = UserPersona.entries.firstOrNull      { it.name == p.persona },
        personaOther       = p.personaOther,
        useCase            = UseCase.entries.firstOrNull          { it.name == p.useCase },
        useCaseOther       = p.useCaseOther,
        painPoint          = PainPoint.entries.firstOrNull        { it.name == p.painPoint },
        painPointOther     = p.painPointOther,
    )

    /**
     * Merge the normalised answers onto the stored row - copy() so every other
     * field survives the save. A null answer leaves the stored string key
     * untouched.
     */
    fun toStored(a: ProfileContract.Answers, base: UserAppPreference): UserAppPreference {
        // Normalise first so an answer left over from a deselected OTHER option is saved as ""
        // rather than kept.
        val n = normalise(a)
        // The free-text fields are always overwritten, even with "", while a null enum answer
        // keeps the stored key.
        return base.copy(
            persona        = n.persona?.name            ?: base.persona,
            personaOther   = n.personaOther,
            useCase        = n.useCase?.name            ?: base.useCase,
            useCaseOther   = n.useCaseOther,
            painPoint      = n.painPoint?.name          ?: base.painPoint,
            painPointOther = n.painPointOther,
        )
    }

    /**
     * Trims before capping, so 120 characters count after the outer spaces go; for example "  hi
     * " becomes "hi".
     */
    private fun clean(text: String): String = text.trim().take(OTHER_MAX_LENGTH)
}

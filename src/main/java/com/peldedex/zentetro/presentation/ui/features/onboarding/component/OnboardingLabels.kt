package com.peldedex.zentetro.presentation.ui.features.onboarding.component

import com.peldedex.zentetro.presentation.ui.features.onboarding.OnboardingContract
import org.jetbrains.compose.resources.StringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.onboarding_ai_preference_no
import zentetro.composeapp.generated.resources.onboarding_ai_preference_not_sure
import zentetro.composeapp.generated.resources.onboarding_ai_preference_yes
import zentetro.composeapp.generated.resources.onboarding_pain_point_cant_find
import zentetro.composeapp.generated.resources.onboarding_pain_point_dont_review
import zentetro.composeapp.generated.resources.onboarding_pain_point_miss_key_points
import zentetro.composeapp.generated.resources.onboarding_pain_point_need_summaries
import zentetro.composeapp.generated.resources.onboarding_pain_point_other
import zentetro.composeapp.generated.resources.onboarding_persona_business_executive
import zentetro.composeapp.generated.resources.onboarding_persona_coach_tutor
import zentetro.composeapp.generated.resources.onboarding_persona_finance_legal_consulting
import zentetro.composeapp.generated.resources.onboarding_persona_healthcare_professional
import zentetro.composeapp.generated.resources.onboarding_persona_it_specialist
import zentetro.composeapp.generated.resources.onboarding_persona_other
import zentetro.composeapp.generated.resources.onboarding_persona_sales
import zentetro.composeapp.generated.resources.onboarding_persona_student_learner
import zentetro.composeapp.generated.resources.onboarding_use_case_general
import zentetro.composeapp.generated.resources.onboarding_use_case_journal
import zentetro.composeapp.generated.resources.onboarding_use_case_lectures
import zentetro.composeapp.generated.resources.onboarding_use_case_meetings
import zentetro.composeapp.generated.resources.onboarding_use_case_other

/** The text shown for each onboarding answer, shared by the question steps and the summary. */
internal val OnboardingContract.UserPersona.label: StringResource
    get() = when (this) {
        // No else branch: a new UserPersona entry stops the build here until it gets a label, so
        // neither the question cards nor the summary can show an entry without text.
        OnboardingContract.UserPersona.SALES -> Res.string.onboarding_persona_sales
        OnboardingContract.UserPersona.FINANCE_LEGAL_CONSULTING -> Res.string.onboarding_persona_finance_legal_consulting
        OnboardingContract.UserPersona.STUDENT_LEARNER -> Res.string.onboarding_persona_student_learner
        OnboardingContract.UserPersona.IT_SPECIALIST -> Res.string.onboarding_persona_it_specialist
        OnboardingContract.UserPersona.COACH_TUTOR -> Res.string.onboarding_persona_coach_tutor
        OnboardingContract.UserPersona.BUSINESS_EXECUTIVE -> Res.string.onboarding_persona_business_executive
        OnboardingContract.UserPersona.HEALTHCARE_PROFESSIONAL -> Res.string.onboarding_persona_healthcare_professional
        OnboardingContract.UserPersona.OTHER -> Res.string.onboarding_persona_other
    }

/**
 * Every UseCase entry needs a branch. The getter returns the resource rather than text, and
 * callers resolve it inside composition.
 */
internal val OnboardingContract.UseCase.label: StringResource
    get() = when (this) {
        OnboardingContract.UseCase.LECTURES -> Res.string.onboarding_use_case_lectures
        OnboardingContract.UseCase.MEETINGS -> Res.string.onboarding_use_case_meetings
        OnboardingContract.UseCase.JOURNAL -> Res.string.onboarding_use_case_journal
        OnboardingContract.UseCase.GENERAL -> Res.string.onboarding_use_case_general
        OnboardingContract.UseCase.OTHER -> Res.string.onboarding_use_case_other
    }

/**
 * PainPoint labels feed both the question cards and the summary row, so rewording one string
 * changes both places.
 */
internal val OnboardingContract.PainPoint.label: StringResource
    get() = when (this) {
        OnboardingContract.PainPoint.NEED_SUMMARIES -> Res.string.onboarding_pain_point_need_summaries
        OnboardingContract.PainPoint.MISS_KEY_POINTS -> Res.string.onboarding_pain_point_miss_key_points
        OnboardingContract.PainPoint.CANT_FIND -> Res.string.onboarding_pain_point_cant_find
        OnboardingContract.PainPoint.DONT_REVIEW -> Res.string.onboarding_pain_point_dont_review
        OnboardingContract.PainPoint.OTHER -> Res.string.onboarding_pain_point_other
    }

/**
 * The summary lists no row for this answer, so these labels appear on the question cards.
 */
internal val OnboardingContract.AiPreference.label: StringResource
    get() = when (this) {
        // Cards show in declaration order, taken from entries; the order of these branches has no
        // effect.
        OnboardingContract.AiPreference.YES -> Res.string.onboarding_ai_preference_yes
        OnboardingContract.AiPreference.NO -> Res.string.onboarding_ai_preference_no
        OnboardingContract.AiPreference.NOT_SURE -> Res.string.onboarding_ai_preference_not_sure
    }

/*
 * Picks a suggestion set from the ask origin and an optional use case label. A folder origin
 * overrides the label entirely. Otherwise the label is normalized and matched against two known
 * values, and anything else gets a general fallback. Every branch returns a newly built set of
 * four entries tagged with a lowercase id.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import com.peldedex.zentetro.domain.model.ask.AskOrigin
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.ask_suggest_catch_up_week
import zentetro.composeapp.generated.resources.ask_suggest_decisions_week
import zentetro.composeapp.generated.resources.ask_suggest_exam_review
import zentetro.composeapp.generated.resources.ask_suggest_folder_decisions
import zentetro.composeapp.generated.resources.ask_suggest_folder_open
import zentetro.composeapp.generated.resources.ask_suggest_folder_summary
import zentetro.composeapp.generated.resources.ask_suggest_folder_timeline
import zentetro.composeapp.generated.resources.ask_suggest_follow_up
import zentetro.composeapp.generated.resources.ask_suggest_key_ideas
import zentetro.composeapp.generated.resources.ask_suggest_main_themes
import zentetro.composeapp.generated.resources.ask_suggest_promises
import zentetro.composeapp.generated.resources.ask_suggest_quiz_week
import zentetro.composeapp.generated.resources.ask_suggest_summarise_lectures

/**
 * Builds new lists on every call and caches nothing, so callers that need stable identity across
 * recompositions must keep the result themselves.
 */
fun askSuggestions(origin: AskOrigin, useCase: String?): AskSuggestionSet {
    // This check runs first, so for a folder origin useCase is ignored even when it names meetings
    // or lectures.
    if (origin is AskOrigin.Folder) {
        return AskSuggestionSet(
            "folder",
            listOf(
                AskSuggestion(Res.string.ask_suggest_folder_summary, AppIcons.SummarizeRounded.material),
                AskSuggestion(Res.string.ask_suggest_folder_open, AppIcons.Flag.material),
                AskSuggestion(Res.string.ask_suggest_folder_decisions, AppIcons.CheckCircleRounded.material),
                AskSuggestion(Res.string.ask_suggest_folder_timeline, AppIcons.Timeline.material),
            ),
        )
    }
    // The label is trimmed and uppercased before matching, so " lectures " selects the lectures
    // set. Null and unknown labels such as "INTERVIEWS" fall to the else branch. Kotlin's
    // uppercase() is locale-independent, so matching does not vary with device language. The
    // meetings and fallback sets share the catch-up, follow-up and promises entries in different
    // orders, and list order is the order returned.
    return when (useCase?.trim()?.uppercase()) {
        "MEETINGS" -> AskSuggestionSet(
            "meetings",
            listOf(
                AskSuggestion(Res.string.ask_suggest_catch_up_week, AppIcons.Today.material),
                AskSuggestion(Res.string.ask_suggest_follow_up, AppIcons.PersonRounded.material),
                AskSuggestion(Res.string.ask_suggest_promises, AppIcons.Handshake.material),
                AskSuggestion(Res.string.ask_suggest_decisions_week, AppIcons.CheckCircleRounded.material),
            ),
        )
        "LECTURES" -> AskSuggestionSet(
            "lectures",
            listOf(
                AskSuggestion(Res.string.ask_suggest_quiz_week, AppIcons.Quiz.material),
                AskSuggestion(Res.string.ask_suggest_summarise_lectures, AppIcons.School.material),
                AskSuggestion(Res.string.ask_suggest_key_ideas, AppIcons.LightbulbRounded.material),
                AskSuggestion(Res.string.ask_suggest_exam_review, AppIcons.MenuBook.material),
            ),
        )
        else -> AskSuggestionSet(
            "other",
            listOf(
                AskSuggestion(Res.string.ask_suggest_catch_up_week, AppIcons.Today.material),
                AskSuggestion(Res.string.ask_suggest_promises, AppIcons.Handshake.material),
                AskSuggestion(Res.string.ask_suggest_main_themes, AppIcons.TrendingUpRounded.material),
                AskSuggestion(Res.string.ask_suggest_follow_up, AppIcons.PersonRounded.material),
            ),
        )
    }
}

/*
 * Streams AI-written text about a transcript through a chat proxy, sending a system prompt
 * followed by the transcript as the user message. Both generation methods first resolve the
 * signed-in user's id and then ask user stats for a model id. They send one streaming request and
 * emit the accumulated text after every non-empty chunk. Once the stream ends, the last usage seen
 * is reported back to user stats. Because each result is a cold flow, none of this runs until a
 * caller collects it.
 */
package com.peldedex.zentetro.data.local.repository.insight

import com.aallam.openai.api.chat.ChatMessage
import com.aallam.openai.api.core.Role
import com.aallam.openai.api.core.Usage
import com.peldedex.zentetro.data.remote.UserStatsApi
import com.peldedex.zentetro.data.remote.chatproxy.ChatProxyClient
import com.peldedex.zentetro.data.remote.chatproxy.ChatProxyRequest
import com.peldedex.zentetro.data.remote.chatproxy.toChatProxyMessages
import com.peldedex.zentetro.data.remote.chatproxy.toOpenAiUsage
import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.domain.model.notes.capUserNotes
import com.peldedex.zentetro.domain.repository.local.insight.InsightGeneratorRepository
import com.peldedex.zentetro.domain.repository.local.insight.InsightPromptRepository
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * [InsightGeneratorRepository] backed by the ChatProxy for streaming insights.
 */
class InsightGeneratorRepositoryImpl(
    private val chatProxyClient: ChatProxyClient,
    private val userStatsApi: UserStatsApi,
    private val getUserIdUseCase: GetUserIdUseCase,
    private val insightPromptRepository: InsightPromptRepository
) : InsightGeneratorRepository {

    /**
     * Chooses the prompt in this order: the stored prompt for the type, then the built-in default.
     * For TRANSLATE it may also rewrite the prompt, and for SUMMARY it may attach the user's notes
     * to the request.
     */
    override suspend fun generateInsight(
        transcript: String,
        insightType: InsightType,
        targetLanguage: String?,
        userNotes: String?
    ): Flow<Pair<String, Usage?>> = flow {
        val userIdResult = getUserIdUseCase(Unit)
        // This throw happens inside the flow builder, so a missing user fails the collector rather
        // than the call to generateInsight.
        val userId = userIdResult.getOrNull() ?: throw IllegalStateException("User not logged in")

        val openAiModelId = userStatsApi.fetchModelId(userId)
        val storedPrompt = insightPromptRepository.getPrompt(insightType)
        val basePrompt = storedPrompt ?: getDefaultPrompt(insightType)

        // replace changes every occurrence of "English". With targetLanguage "French", the default
        // TRANSLATE prompt ends "clear and natural French:". A stored prompt that lacks the word
        // is sent unchanged.
        val prompt = if (insightType == InsightType.TRANSLATE && !targetLanguage.isNullOrBlank()) {
            basePrompt.replace("English", targetLanguage)
        } else basePrompt

        val messages = listOf(
            ChatMessage(role = Role.System, content = prompt),
            ChatMessage(role = Role.User, content = transcript)
        )

        // Notes are attached only for SUMMARY requests, and only after passing through
        // capUserNotes. Every other type, or blank notes, sends null.
        val appNotes = if (insightType == InsightType.SUMMARY && !userNotes.isNullOrBlank()) {
            capUserNotes(userNotes)
        } else null

        // The literal model name is used only when fetchModelId returns null.
        val request = ChatProxyRequest(
            model = openAiModelId ?: "gpt-6-luna",
            messages = messages.toChatProxyMessages(),
            stream = true,
            userNotes = appNotes
        )

        // content holds the whole text so far, so each emission replaces the previous one rather
        // than adding a delta to it.
        var content = ""
        var tokenUsage: Usage? = null

        chatProxyClient.stream(request).collect { streamingOutput ->
            val deltaContent = streamingOutput.delta
            // Chunks that are empty are neither appended nor emitted.
            if (deltaContent.isNotEmpty()) {
                content += deltaContent
                // The usage paired here comes from earlier chunks, because the current chunk's
                // usage is read only on the next line. Usage that arrives with an empty delta is
                // never emitted and is only reported after the stream.
                emit(content to tokenUsage)
            }
            streamingOutput.usage?.let { tokenUsage = it.toOpenAiUsage() }
        }

        // runCatching drops any failure from the stats update, so the flow still completes
        // normally after its text has been delivered. Only the last usage value seen is sent.
        tokenUsage?.let { usage ->
            runCatching { userStatsApi.updateTokensConsumed(userId, usage) }
        }
    }

    /**
     * Runs the same pipeline as generateInsight, but the caller supplies the prompt. There is no
     * stored-prompt lookup, no language substitution and no user notes.
     */
    override suspend fun generateCustomInsight(
        transcript: String,
        customPrompt: String,
        customTitle: String
    ): Flow<Pair<String, Usage?>> = flow {
        val userIdResult = getUserIdUseCase(Unit)
        val userId = userIdResult.getOrNull() ?: throw IllegalStateException("User not logged in")

        val openAiModelId = userStatsApi.fetchModelId(userId)

        val messages = listOf(
            ChatMessage(role = Role.System, content = customPrompt),
            ChatMessage(role = Role.User, content = transcript)
        )

        val request = ChatProxyRequest(
            model = openAiModelId ?: "gpt-6-luna",
            messages = messages.toChatProxyMessages(),
            stream = true
        )

        var content = ""
        var tokenUsage: Usage? = null

        // Text and usage are handled as in generateInsight: an emission carries only usage from
        // earlier chunks, and the final value is reported once after collection.
        chatProxyClient.stream(request).collect { streamingOutput ->
            val deltaContent = streamingOutput.delta
            if (deltaContent.isNotEmpty()) {
                content += deltaContent
                emit(content to tokenUsage)
            }
            streamingOutput.usage?.let { tokenUsage = it.toOpenAiUsage() }
        }

        tokenUsage?.let { usage ->
            runCatching { userStatsApi.updateTokensConsumed(userId, usage) }
        }
    }

    /**
     * Supplies the built-in prompt for a type that has no stored prompt. The when is a returned
     * expression with no else branch, so every InsightType needs a branch here.
     */
    private fun getDefaultPrompt(insightType: InsightType): String {
        return when (insightType) {
            InsightType.SUMMARY -> "Provide a detailed Markdown formatted summary of the following:"
            InsightType.KEY_POINTS -> "Extract the key points from the following:"
            InsightType.ACTION_ITEMS -> "Create a list of actionable items from the following:"
            InsightType.MEETING_REPORT -> "Generate a structured meeting report based on the following:"
            InsightType.TWEET -> "Create a tweet based on the following (280 characters max):"
            InsightType.LINKEDIN_POST -> "Write a professional LinkedIn post based on the following:"
            // The word "English" in this default is the target that generateInsight replaces when
            // a target language is given.
            InsightType.TRANSLATE -> "Translate the following text into clear and natural English:"
            InsightType.BLOG_POST -> "Draft a blog post based on the following:"
            InsightType.EMAIL -> "Write a professional email using the following:"
            InsightType.SENTIMENT -> "Analyze the sentiment of the following and provide a summary:"
            InsightType.OFFER_TIPS -> "Provide useful tips based on the following:"
            InsightType.SHOPPING_LIST -> "Generate a shopping list and mention any additional details based on the following:"
            InsightType.MAKE_NOTES -> "Generate well-structured notes based on the following:"
            // The sales-framework prompts are joined from string pieces. Each "##" line names a
            // Markdown section the model is asked to fill in, and the trailing "\n\n" separates
            // the section list from the closing instruction.
            InsightType.SALES_MEDDIC -> "Analyze the following sales conversation using the MEDDIC framework. Structure your analysis with these sections in Markdown:\n" +
                "## Metrics\nQuantifiable measures of the economic benefit the customer expects.\n" +
                "## Economic Buyer\nThe person with the authority to approve the purchase.\n" +
                "## Decision Criteria\nThe criteria the customer uses to evaluate solutions.\n" +
                "## Decision Process\nThe process the customer follows to make a purchase decision.\n" +
                "## Identify Pain\nThe customer's key pain points driving the need for a solution.\n" +
                "## Champion\nThe internal advocate who supports your solution.\n\n" +
                "Provide specific quotes and evidence from the conversation for each section. Highlight any gaps where information is missing."
            InsightType.SALES_SPIN -> "Analyze the following sales conversation using the SPIN Selling framework. Structure your analysis with these sections in Markdown:\n" +
                "## Situation Questions\nQuestions about the customer's current situation, processes, and context.\n" +
                "## Problem Questions\nQuestions that uncover the customer's difficulties, dissatisfactions, and challenges.\n" +
                "## Implication Questions\nQuestions that explore the consequences and effects of the customer's problems.\n" +
                "## Need-Payoff Questions\nQuestions that help the customer articulate the value and benefits of a solution.\n\n" +
                "For each section, list the questions asked (or that should have been asked), key findings, and recommendations for next steps."
            // Unlike the other two sales prompts, this one also asks for a per-criterion rating
            // and an overall qualification score.
            InsightType.SALES_BANT -> "Analyze the following sales conversation using the BANT framework. Structure your analysis with these sections in Markdown:\n" +
                "## Budget\nWhat is the customer's budget or financial capacity for this purchase?\n" +
                "## Authority\nWho has the decision-making authority? Are we speaking with the right person?\n" +
                "## Need\nWhat specific needs or pain points does the customer have that our solution addresses?\n" +
                "## Timeline\nWhat is the customer's expected timeline for making a decision and implementing a solution?\n\n" +
                "Provide specific evidence from the conversation for each criterion. Rate each as Strong / Moderate / Weak / Unknown and provide an overall deal qualification score."
        }
    }
}

/*
 * Marks whether a message came from the user or the assistant.
 */
package com.peldedex.zentetro.domain.model.ask

enum class AskMessageRole { USER, ASSISTANT }

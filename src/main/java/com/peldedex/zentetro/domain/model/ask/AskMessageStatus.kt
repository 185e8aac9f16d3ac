/*
 * Tracks a message's delivery state; AskMessage defaults it to SENT.
 */
package com.peldedex.zentetro.domain.model.ask

enum class AskMessageStatus { SENT, LOADING, FAILED }

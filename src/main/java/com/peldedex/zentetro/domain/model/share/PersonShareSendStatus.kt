/*
 * Six statuses that a PersonShareSendResult can report for one email.
 */
package com.peldedex.zentetro.domain.model.share

enum class PersonShareSendStatus { SENT, EMAIL_FAILED, INVALID, SELF, LIMIT, UNKNOWN }

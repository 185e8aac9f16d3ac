/*
 * Two singleton error cases for note feedback failures, each throwable as an exception.
 */
package com.peldedex.zentetro.domain.model.feedback

sealed class NoteFeedbackError : Exception() {
    data object NotSynced : NoteFeedbackError()
    data object Failed : NoteFeedbackError()
}

package com.peldedex.zentetro.data.local.repository

/**
 * Thrown when the user has no coins available.
 */
class NoCoinsException : Exception("No coins")

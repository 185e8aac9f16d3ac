package com.peldedex.zentetro.data.remote.utils

/**
 * Utility class for handling Supabase-specific errors and providing user-friendly messages.
 * This includes rate limiting errors and other common API issues.
 */
object SupabaseErrorHandler {

   /**
    * Checks if the given exception is related to rate limiting.
    */
   fun isRateLimitError(exception: Throwable): Boolean {
      return exception.message?.contains("over_request_rate_limit", ignoreCase = true) == true
   }

   /**
    * Checks if the given exception is related to authentication issues.
    */
   fun isAuthError(exception: Throwable): Boolean {
      // A null message becomes empty and matches nothing, so it is never an auth error.
      val message = exception.message?.lowercase() ?: ""
      return message.contains("unauthorized") ||
              message.contains("invalid_token") ||
              message.contains("token_expired") ||
              message.contains("authentication")
   }

   /**
    * Creates a user-friendly rate limit error message.
    */
   fun createRateLimitMessage(operation: String = "request"): String {
      // The plural is made by appending "s", e.g. "request" gives "Too many requests".
      return "Too many $operation" + "s. Please wait a few minutes before trying again. " +
              "This helps ensure our service remains fast and reliable for everyone."
   }

   /**
    * Handles common Supabase errors and returns appropriate user-friendly messages.
    */
   fun handleSupabaseError(exception: Throwable): String {
      // Order matters: a message matching both rate-limit and auth text gets the rate-limit reply.
      return when {
         isRateLimitError(exception) -> {
            "Request rate limit exceeded. Please try again in a few minutes."
         }
         isAuthError(exception) -> {
            "Authentication error. Please sign in again."
         }
         // Case-insensitive substring match on "network".
         exception.message?.contains("network", ignoreCase = true) == true -> {
            "Network error. Please check your internet connection and try again."
         }
         else -> {
            "An unexpected error occurred. Please try again later."
         }
      }
   }
}

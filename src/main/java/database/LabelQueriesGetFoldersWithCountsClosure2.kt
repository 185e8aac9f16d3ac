/*
 * Wraps the GetFoldersWithCounts constructor as one singleton four-argument function, passing
 * arguments positionally.
 */
package database

internal object LabelQueriesGetFoldersWithCountsClosure2 : Function4<Long, String, Long, Long, GetFoldersWithCounts> by ::GetFoldersWithCounts

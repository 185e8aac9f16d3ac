/*
 * Singleton function that builds a Label from positional Long, String, Long arguments.
 */
package database

internal object LabelQueriesGetLabelByIdClosure2 : Function3<Long, String, Long, Label> by ::Label

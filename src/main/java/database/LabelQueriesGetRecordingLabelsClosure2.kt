/*
 * Delegates to the Label constructor, so each invoke builds a Label from three arguments.
 */
package database

internal object LabelQueriesGetRecordingLabelsClosure2 : Function3<Long, String, Long, Label> by ::Label

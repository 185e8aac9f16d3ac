/*
 * Adapts the Label constructor into a reusable three-argument function object.
 */
package database

internal object LabelQueriesGetAllLabelsClosure2 : Function3<Long, String, Long, Label> by ::Label

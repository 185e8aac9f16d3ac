/*
 * Exposes the GetAllRecordingLabelPairs constructor as a shared four-argument function object.
 */
package database

internal object LabelQueriesGetAllRecordingLabelPairsClosure2 : Function4<Long, Long, String, Long, GetAllRecordingLabelPairs> by ::GetAllRecordingLabelPairs

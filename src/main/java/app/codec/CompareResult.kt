/*
 * Immutable pair of a placeholder string and a boolean match flag.
 */
package app.codec

data class CompareResult(
    val placeholderValue: String,
    val isEmptyConfigurablePathSegmentMatch: Boolean,
)

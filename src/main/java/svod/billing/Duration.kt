/*
 * Holds a nullable duration count and unit, created only through the factory, which returns a
 * private implementation.
 */
package svod.billing

interface Duration {
    val unit: String?
    val duration: Int?

    companion object DurationFactory {
        fun create(duration: Int?, unit: String?) : Duration = DurationValue(duration, unit)

        private class DurationValue(override val duration: Int?, override val unit: String?) : Duration
    }
}

package ads.core2

/**
 * Single refresh hook. Its effect is defined by implementers.
 */
interface Refreshable {
    fun refresh()

}

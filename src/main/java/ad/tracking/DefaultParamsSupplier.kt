package ad.tracking

/**
 * DefaultParamsSupplier supplies a new empty mutable params map.
 *
 */
internal object DefaultParamsSupplier : () -> Map<String, String> {
    /**
     * A new map per call, so callers never share one. LinkedHashMap keeps insertion order.
     */
    override fun invoke(): Map<String, String> = LinkedHashMap()
}

package api.typed

/** Marker for a supplier whose values of type V are reported to analytics; it declares no members. */
interface Analytics<V>

package theme

/** A colour that resolves to an ARGB int; throws when it cannot be resolved. */
interface ColorSource {
    fun toColor(): Int
}

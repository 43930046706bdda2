package app.skip

/**
 * The overlay a skip lands in (SkipController): told whether the seek target is at the end of the
 * stream or before it.
 */
interface SkipOverlay {
    fun markAtEnd(atEnd: Boolean)

    fun markBeforeEnd(beforeEnd: Boolean)
}

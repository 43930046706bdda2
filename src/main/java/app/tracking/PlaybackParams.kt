package app.tracking

/**
 * The "from" trail of a screen or playback: the FromInfo entries that led there, oldest first.
 * Serializable (as an ArrayList) so it travels as the "fromList" extra. Adding an entry returns a
 * new trail and leaves this one as it was, so a trail handed to one child is not changed by another.
 */
class PlaybackParams(items: Collection<FromInfo> = emptyList()) : ArrayList<FromInfo>(items) {

    fun append(from: FromInfo?): PlaybackParams {
        val next = PlaybackParams(this)
        if (from != null) {
            next.add(from)
        }
        return next
    }

    fun push(from: FromInfo?): PlaybackParams = append(from)

    fun withFrom(from: FromInfo?): PlaybackParams = append(from)

    fun withFromInfo(from: FromInfo?): PlaybackParams = append(from)

    companion object {
        private const val serialVersionUID = 1L
    }
}

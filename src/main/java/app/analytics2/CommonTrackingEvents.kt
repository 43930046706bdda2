package app.analytics2

/**
 * Mutable shared tracking fields; deviceType defaults to "open", the other strings to empty.
 */
data class CommonTrackingEvents (
        var deviceType: String = "open",
        var source: String = "",
        var dsn: String = "",
        var userID: String = "",
        var groupID: String = "",
        var isLoggedIn: Boolean = false,
        var isTpSubscribed: Boolean = false,
        var isSvod: Boolean = false
)

/*
 * Mutable holder for user, device and subscription attributes used in tracking; every field has a
 * default.
 */
package app.analytics2

data class CommonTrackingEvents (
        var deviceType: String = "open",
        var tpSource: String = "",
        var dsn: String = "",
        var userId: String = "",
        var membership: String = "",
        var isLoggedIn: Boolean = false,
        var isTpSubscriber: Boolean = false,
        var isSvod: Boolean = false
)

/*
 * Holds a token, dsn and source; only dsn is private.
 */
package app.payload

class TrackingParams (val token: String, private val dsn: String, val source: String)

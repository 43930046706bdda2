/*
 * Wraps one token string in its own type with a read-only value.
 */
package app.auth

class AuthToken(val value: String)

/*
 * A Throwable subclass carrying no message or cause of its own.
 */
package app.subscription.groups

class SessionException : Throwable()

/*
 * A session that resolves URLs and lists entries, nothing more.
 */
package app.playback.api

interface SessionHandle : ResourceResolver, EntryListing

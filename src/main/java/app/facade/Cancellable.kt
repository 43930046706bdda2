package app.facade

/** Marker for a source whose results of type R can be cancelled; it declares no members. */
interface Cancellable<R>

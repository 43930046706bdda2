package api.typed

/** Marker for a source whose results of type R can be shown as error views; it declares no members. */
interface ErrorViews<R>

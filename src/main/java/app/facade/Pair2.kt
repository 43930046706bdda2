package app.facade

/** Two values carried together; the same class as kotlin.Pair, which the resource model uses. */
typealias Pair2<A, B> = Pair<A, B>

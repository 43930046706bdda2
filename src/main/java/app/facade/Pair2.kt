package app.facade

/** Two values carried together, such as a loaded list and whether more pages follow. */
data class Pair2<A, B>(val first: A, val second: B)

/*
 * Two-argument function interface, callable with call syntax through operator invoke.
 */
package app.functional

interface BinaryFunction<in P1, in P2, out R> : Function<R> {
    operator fun invoke(p1: P1, p2: P2) : R
}

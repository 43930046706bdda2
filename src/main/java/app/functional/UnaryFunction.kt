/*
 * One-argument function interface; TrackingEventReporter uses it to transform tracking URLs.
 */
package app.functional

interface UnaryFunction<in P1, out R> : Function<R> {
    operator fun invoke(p1: P1) : R
}

/*
 * Function type that also reports how many parameters it takes.
 */
package collections

interface ArityFunction<out R> : Function<R> {
    val arity: Int
}

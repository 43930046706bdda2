package collections

import app.facade.c_2

/**
 * arity is the number of parameters the function takes.
 */
interface ArityFunction<out R> : c_2<R> {
    val arity: Int
}

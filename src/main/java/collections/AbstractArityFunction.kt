/*
 * Serializable base for functions that carry their arity; toString goes through v_2.f.
 */
package collections

import java.io.Serializable
import collections.v_2

abstract class AbstractArityFunction<out R>(override val arity: Int) : ArityFunction<R>, Serializable {
    override fun toString(): String = v_2.f(this)
}

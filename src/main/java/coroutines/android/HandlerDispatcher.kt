/*
 * Sealed dispatcher base whose o override passes every argument unchanged to the superclass.
 */
package coroutines.android

import hi.c1_2
import hi.h2_2
import hi.u0_2
import qh.g_2

internal sealed class HandlerDispatcher : h2_2(), u0_2 {
    override fun o(
        timeMillis: Long,
        block: Runnable,
        context: g_2
    ): c1_2 {
        return super.o(timeMillis, block, context)
    }
}

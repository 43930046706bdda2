/*
 * Static entry points that pass their arguments unchanged to another class and return its result.
 * Most go to the same-named static method of l_2, which g_2 extends. The two exceptions are b,
 * which goes to h_2.b, and c, which goes to j_2.c. No state is kept, so the calls can come in any
 * order.
 */
package fi;

import java.util.Iterator;
import java.util.List;

import app.functional.p_2;

public final class g_2 extends l_2
{
    public static d_2 b(p_2 nextFunction) {
        return h_2.b(nextFunction);
    }

    public static d_2 c(Iterator iterator) {
        return j_2.c(iterator);
    }

    public static Iterable e(d_2 sequence) {
        return l_2.e(sequence);
    }

    public static d_2 f(d_2 sequence, int i) {
        return l_2.f(sequence, i);
    }

    public static String i(d_2 sequence, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int i, CharSequence charSequence4, yh.l_2 unaryFunction, int i2, Object obj) {
        return l_2.i(sequence, charSequence, charSequence2, charSequence3, i, charSequence4, unaryFunction, i2, obj);
    }

    public static d_2 j(d_2 sequence, yh.l_2 unaryFunction) {
        return l_2.j(sequence, unaryFunction);
    }

    public static List l(d_2 sequence) {
        return l_2.l(sequence);
    }
}

package kotlin.c.a;

import kotlin.h_2;

public final class b_2 extends f {
    /**
     * Each overload forwards unchanged: those taking arguments to e, the no-argument one to f.
     */
    public static <R, T> kotlin.c.d<h_2> a(kotlin.e.a.b_2<? super R, ? super kotlin.c.d<? super T>, ? extends Object> block,
            R receiver, kotlin.c.d<? super T> completion) {
        return e.a(block, receiver, completion);
    }

    public static Object a() {
        return f.a();
    }

    public static <T> kotlin.c.d<T> a(kotlin.c.d<? super T> continuation) {
        return e.a(continuation);
    }
}

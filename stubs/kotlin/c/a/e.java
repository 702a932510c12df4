// Stand-in for kotlin.c.a.e, the renamed kotlin-stdlib createCoroutineUnintercepted and
// intercepted: hands them on to kotlin.coroutines.intrinsics.IntrinsicsKt, wrapping the plain
// Continuations that come back (and go into the block) as kotlin.c.d.
package kotlin.c.a;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.h_2;
import kotlin.jvm.functions.Function2;

public class e {

    /** createCoroutineUnintercepted: a coroutine of block on receiver, not started yet. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <R, T> kotlin.c.d<h_2> a(
            kotlin.e.a.b_2<? super R, ? super kotlin.c.d<? super T>, ? extends Object> block,
            R receiver, kotlin.c.d<? super T> completion) {
        Function2<R, Continuation<? super T>, Object> body = (r, c) -> block.invoke(r, wrap(c));
        Continuation<Unit> coroutine = IntrinsicsKt.createCoroutineUnintercepted(body, receiver, completion);
        return (kotlin.c.d) wrap(coroutine);
    }

    /** intercepted: the continuation as the context's dispatcher wraps it, or itself. */
    public static <T> kotlin.c.d<T> a(kotlin.c.d<? super T> continuation) {
        Continuation<? super T> plain = continuation instanceof Wrapper
                ? ((Wrapper<? super T>) continuation).delegate : continuation;
        return wrap(IntrinsicsKt.intercepted(plain));
    }

    private static <T> kotlin.c.d<T> wrap(Continuation<T> continuation) {
        if (continuation instanceof kotlin.c.d) {
            return (kotlin.c.d<T>) continuation;
        }
        return new Wrapper<>(continuation);
    }

    private static final class Wrapper<T> implements kotlin.c.d<T> {
        final Continuation<T> delegate;

        Wrapper(Continuation<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public CoroutineContext getContext() {
            return delegate.getContext();
        }

        @Override
        public void resumeWith(Object result) {
            delegate.resumeWith(result);
        }

        @Override
        public String toString() {
            return delegate.toString();
        }
    }
}

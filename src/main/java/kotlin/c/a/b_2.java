/*
 * Exposes static wrappers over Kotlin coroutine intrinsics: creating an unintercepted coroutine
 * for a receiver-taking suspend block, reading the suspension marker, and intercepting a
 * continuation.
 */
package kotlin.c.a;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

public final class b_2 {
    /**
     * Each overload forwards unchanged to IntrinsicsKt.
     */
    public static <R, T> Continuation<Unit> a(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block,
            R receiver, Continuation<? super T> completion) {
        return IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion);
    }

    public static Object a() {
        // Suspending code returns this marker instead of a result to signal that it has suspended.
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }

    public static <T> Continuation<T> a(Continuation<? super T> continuation) {
        return IntrinsicsKt.intercepted(continuation);
    }
}

// Stand-in for kotlin.c.d, the renamed kotlin.coroutines.Continuation: the same interface under
// this name; kotlin-stdlib's Continuations are wrapped into it by kotlin.c.a.e.
package kotlin.c;

import kotlin.coroutines.Continuation;

public interface d<T> extends Continuation<T> {
}

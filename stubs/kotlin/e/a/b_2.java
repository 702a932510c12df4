// Stand-in for kotlin.e.a.b_2, the renamed kotlin.jvm.functions.Function2: the same interface
// under this name.
package kotlin.e.a;

import kotlin.jvm.functions.Function2;

public interface b_2<P1, P2, R> extends Function2<P1, P2, R> {
}

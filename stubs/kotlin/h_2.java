// Stand-in for kotlin.h_2, the renamed kotlin.Unit, used only as a type argument
// (kotlin.c.d<h_2> wraps a kotlin-stdlib Continuation<kotlin.Unit>).
package kotlin;

public final class h_2 {

    private h_2() {
    }
}

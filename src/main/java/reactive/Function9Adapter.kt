package reactive

import io.reactivex.functions.Function9

/** A Kotlin function of nine arguments as RxJava's [Function9] (e.g. for combineLatest). */
class Function9Adapter<A : Any, B : Any, C : Any, D : Any, E : Any, F : Any, G : Any, H : Any, I : Any, R : Any>(
    private val function: (A, B, C, D, E, F, G, H, I) -> R
) : Function9<A, B, C, D, E, F, G, H, I, R> {
    override fun apply(a: A, b: B, c: C, d: D, e: E, f: F, g: G, h: H, i: I): R = function(a, b, c, d, e, f, g, h, i)
}

package com.quavebex.dominos.io.repositories.jcc

/**
 * The JCC gateway has no call in ApiInterface, so every request is refused.
 */
internal class JccFetchCoroutine(private val args: JccRequest?, private val repository: JccRepository) {
    suspend operator fun invoke(): Any = throw IllegalArgumentException("Illegal argument for JccRequest")
}

package com.quavebex.dominos.io.repositories.libra

/**
 * The Libra gateway has no call in ApiInterface, so every request is refused.
 */
internal class LibraFetchCoroutine(private val args: LibraRequest?, private val repository: LibraRepository) {
    suspend operator fun invoke(): Any = throw IllegalArgumentException("Illegal argument for LibraRequest")
}

/*
 * Field-less request type; LibraFetchCoroutine answers every instance with
 * IllegalArgumentException.
 */
package com.quavebex.dominos.io.repositories.libra

class LibraRequest

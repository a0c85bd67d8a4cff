/*
 * Sealed root of push requests, so a when over them can be exhaustive.
 */
package com.quavebex.dominos.io.repositories.push

sealed class PushRequest

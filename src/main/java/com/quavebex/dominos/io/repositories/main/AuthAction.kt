package com.quavebex.dominos.io.repositories.main

/**
 * Signs in again with the stored session; on success the reply carries function, which the
 * screen calls to repeat the request that needed the sign-in.
 */
class AuthAction(val function: () -> Unit) : MainRequest()

package com.quavebex.dominos.io.repositories.main

/**
 * A request to the auth repository; AuthCoroutine picks the call by its subtype.
 */
abstract class MainRequest

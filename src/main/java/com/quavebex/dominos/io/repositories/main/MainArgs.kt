package com.quavebex.dominos.io.repositories.main

/** Store-times requests; StoreTimesRepository picks the call by subtype. */
abstract class MainArgs

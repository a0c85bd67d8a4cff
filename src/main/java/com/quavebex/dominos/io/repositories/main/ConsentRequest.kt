package com.quavebex.dominos.io.repositories.main

/** Asks for the consent texts of a case ("profile", checkout's case, or "" for sign-up). */
class ConsentRequest(val consentRequest: String) : MainRequest()

/*
 * Pairs a provider name with sign-up credentials, whose model shares this simple name.
 */
package com.quavebex.dominos.io.repositories.main

class SocialSignUpRequest(val provider: String, val credentials: com.quavebex.dominos.io.models.auth.SocialSignUpRequest) : MainRequest()

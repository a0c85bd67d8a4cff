/*
 * Pairs a provider name with the model credentials, a type of the same simple name.
 */
package com.quavebex.dominos.io.repositories.main

class SocialSignInRequest(val provider: String, val credentials: com.quavebex.dominos.io.models.auth.SocialSignInRequest) : MainRequest()

/*
 * Shares its simple name with the model it wraps, hence the fully qualified type.
 */
package com.quavebex.dominos.io.repositories.main

class SignInRequest(val signInRequest: com.quavebex.dominos.io.models.auth.SignInRequest) : MainRequest()

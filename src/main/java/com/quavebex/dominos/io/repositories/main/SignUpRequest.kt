/*
 * Named like the model SignUpRequest, so the wrapped type is written in full.
 */
package com.quavebex.dominos.io.repositories.main

class SignUpRequest(val signUpRequest: com.quavebex.dominos.io.models.auth.SignUpRequest) : MainRequest()

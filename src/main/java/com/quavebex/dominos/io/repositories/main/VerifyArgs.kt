/*
 * Wraps a verification request body so it can be passed as a MainRequest.
 */
package com.quavebex.dominos.io.repositories.main

import com.quavebex.dominos.io.models.auth.VerifyRequest

class VerifyArgs(val body: VerifyRequest) : MainRequest()

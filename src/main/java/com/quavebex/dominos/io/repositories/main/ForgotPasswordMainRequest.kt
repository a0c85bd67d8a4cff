/*
 * Wraps the model ForgotPasswordRequest as a MainRequest for the auth repository.
 */
package com.quavebex.dominos.io.repositories.main

import com.quavebex.dominos.io.models.auth.ForgotPasswordRequest

class ForgotPasswordMainRequest(val forgotPasswordRequest: ForgotPasswordRequest) : MainRequest()

/*
 * Pairs a validation request with a callback so they can travel together as a MainRequest.
 */
package com.quavebex.dominos.io.repositories.main

import com.quavebex.dominos.io.models.auth.ValidateAuthRequest

class ValidateAuthArgs(val validateAuthRequest: ValidateAuthRequest, val validateFunction : () -> Unit) : MainRequest()

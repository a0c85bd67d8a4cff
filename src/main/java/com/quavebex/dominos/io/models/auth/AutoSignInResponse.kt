/*
 * Auto sign-in reply; adds nothing to AuthResponse, only a distinct type.
 */
package com.quavebex.dominos.io.models.auth

class AutoSignInResponse : AuthResponse()

/*
 * Social sign-in reply; AuthResponse fields only, as a distinct type.
 */
package com.quavebex.dominos.io.models.auth

class SocialSignResponse : AuthResponse()

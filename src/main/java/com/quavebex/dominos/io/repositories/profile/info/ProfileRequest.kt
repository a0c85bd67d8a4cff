/*
 * Sealed root of the profile info requests, PagesRequest among them.
 */
package com.quavebex.dominos.io.repositories.profile.info

sealed class ProfileRequest

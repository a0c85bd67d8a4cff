/*
 * Sealed root of the profile's consent actions.
 */
package com.quavebex.dominos.io.repositories.profile.consent

sealed class ConsentAction

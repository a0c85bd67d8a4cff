/*
 * Reply to removing a saved address; adds nothing to ProfileResponse, so only its type marks it.
 */
package com.quavebex.dominos.io.models.profile

class ProfileDeleteAddressResponse : ProfileResponse()

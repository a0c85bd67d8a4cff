/*
 * Reply to the profile PUT, adding nothing beyond ProfileResponse.
 */
package com.quavebex.dominos.io.models.profile

class ProfileDetailUpdateResponse : ProfileResponse()

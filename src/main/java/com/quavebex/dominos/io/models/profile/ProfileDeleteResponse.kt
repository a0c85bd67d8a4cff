/*
 * Reply to the account DELETE call; declares nothing beyond what ProfileResponse gives.
 */
package com.quavebex.dominos.io.models.profile

class ProfileDeleteResponse : ProfileResponse()

/*
 * Carries the ProfileDetailUpdateRequest body that the profile PUT sends.
 */
package com.quavebex.dominos.io.repositories.profile.detail

import com.quavebex.dominos.io.models.profile.ProfileDetailUpdateRequest

class ProfileDetailUpdateAction(val request: ProfileDetailUpdateRequest) : ProfileDetailAction()

/*
 * Reply of the profile GET; all of its fields come from ProfileDetail.
 */
package com.quavebex.dominos.io.models.profile

class ProfileDetailResponse : ProfileDetail()

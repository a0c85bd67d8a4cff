/*
 * Common base of the profile replies; it adds nothing to BaseResponse.
 */
package com.quavebex.dominos.io.models.profile

import com.quavebex.dominos.io.models._base.BaseResponse

open class ProfileResponse : BaseResponse()

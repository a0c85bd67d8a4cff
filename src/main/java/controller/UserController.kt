/*
 * Holds the signed-in user's profile, coupons and addresses in memory, for other classes to read
 * and set. Addresses can only be replaced through saveAddresses, which stores an empty list in
 * place of null.
 */
package controller

import com.quavebex.dominos.io.models.profile.Coupon
import com.quavebex.dominos.io.models.profile.ProfileAddress
import com.quavebex.dominos.io.models.profile.ProfileDetail

/**
 * The signed-in user's data as last loaded (one instance in Koin).
 */
class UserController {
    var profileDetail: ProfileDetail? = null

    var coupons: List<Coupon?>? = null

    var hasCoupons: Boolean = false

    var addresses: List<ProfileAddress> = listOf()
        private set

    fun saveAddresses(addresses: List<ProfileAddress>?) {
        this.addresses = addresses ?: listOf()
    }

    fun currentProfile(): ProfileDetail? = profileDetail
}

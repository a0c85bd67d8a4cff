/*
 * Holds a PayPal payment reply; adds no fields to ProfileResponse.
 */
package com.quavebex.dominos.io.models.everyPay

import com.quavebex.dominos.io.models.profile.ProfileResponse

class EveryPayPayPalResponse : ProfileResponse()

/*
 * Holds a string-to-string map, the body shape the payment checkout call takes.
 */
package com.quavebex.dominos.io.repositories.adyen.payment

class PaymentArgs(val request: Map<String, String>)

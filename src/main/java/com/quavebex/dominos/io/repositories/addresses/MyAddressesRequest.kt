/*
 * Field-less class with no base type; only its class carries meaning.
 */
package com.quavebex.dominos.io.repositories.addresses

class MyAddressesRequest

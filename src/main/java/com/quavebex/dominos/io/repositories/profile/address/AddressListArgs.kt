/*
 * Field-less AddressArgs; its type alone marks a list request.
 */
package com.quavebex.dominos.io.repositories.profile.address

class AddressListArgs : AddressArgs()

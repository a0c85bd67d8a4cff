/*
 * Holds the string map sent as the device-registration body.
 */
package com.quavebex.dominos.io.repositories.push

class RegisterDeviceRequest(val request: Map<String, String>) : PushRequest()

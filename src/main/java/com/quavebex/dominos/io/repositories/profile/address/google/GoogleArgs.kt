/*
 * Abstract but not sealed root of the geocoding arguments, LatLngArgs among them.
 */
package com.quavebex.dominos.io.repositories.profile.address.google

abstract class GoogleArgs

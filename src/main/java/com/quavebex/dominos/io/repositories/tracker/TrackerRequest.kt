/*
 * Sealed root of tracker requests, so a when over them can be exhaustive.
 */
package com.quavebex.dominos.io.repositories.tracker

sealed class TrackerRequest
